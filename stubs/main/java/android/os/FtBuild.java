/*
 * Stand-in for the vendor ROM's android.os.FtBuild (build facts of the vendor's OS): whether the
 * build is for markets outside China and the ROM version, read from system properties
 * (ro.product.locale, e.g. "zh-CN", and ro.vivo.rom.version, e.g. "13.0").
 */
package android.os;

public class FtBuild {

    /** True when the build's locale names a region other than China; unknown counts as China. */
    public static boolean isOverSeas() {
        String locale = SystemProperties.get("ro.product.locale", "");
        int dash = locale.lastIndexOf('-');
        return dash >= 0 && !"CN".equalsIgnoreCase(locale.substring(dash + 1));
    }

    /** The ROM version as a number, 0 when the property is missing or not a number. */
    public static float getRomVersion() {
        try {
            return Float.parseFloat(SystemProperties.get("ro.vivo.rom.version", "0"));
        } catch (NumberFormatException e) {
            return 0f;
        }
    }
}
