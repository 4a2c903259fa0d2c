#!/bin/sh
# Unpacks the AARs that maven-dependency-plugin copied, puts their classes into the class output,
# and packages src/main/res with the AARs' res/ through Debian's aapt, writing R for the app and
# for each library package.  Called by the antrun step in pom.xml.
# Usage: resources.sh BUILD_DIR CLASSES_DIR FRAMEWORK_RES EXTRA_PACKAGES
set -e
B=$1; C=$2; FW=$3; PKGS=$4
rm -rf "$B/aar"
mkdir -p "$B/aar" "$B/generated-sources/r" "$C"
for f in "$B"/aar-files/*.aar; do
  d="$B/aar/$(basename "$f" .aar)"
  mkdir -p "$d"
  unzip -q -o "$f" -d "$d"
done
for d in "$B"/aar/*; do
  # androidx.test's monitor goes on the test class path only (surefire's additionalClasspathElements)
  [ "$(basename "$d")" = monitor ] || unzip -q -o "$d/classes.jar" -d "$C"
done
# aapt (v1) reads ids declared as <item type="id">, not the newer <id> tag, and refuses a format
# given again for a framework attribute
sed -i -e 's|<id name=|<item type="id" name=|' -e 's|<attr format="[^"]*" name="android:|<attr name="android:|g' \
  "$B"/aar/*/res/values/values.xml
S=""
for r in "$B"/aar/*/res; do S="$S -S $r"; done
A=""
[ -d src/main/assets ] && A="-A src/main/assets"
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -S src/main/res $S $A -I "$FW" -J "$B/generated-sources/r" --extra-packages "$PKGS" -F "$B/resources.ap_"
