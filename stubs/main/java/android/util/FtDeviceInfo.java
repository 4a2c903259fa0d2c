/*
 * Stand-in for the vendor ROM's android.util.FtDeviceInfo (the device's form factor): "flip" when
 * the system property ro.standin.flip is true (the start command's -Dflip=true sets it), "tablet"
 * when the build characteristics say so (ro.build.characteristics), otherwise "phone". The vendor
 * class also knows "foldable" devices, which stock builds do not describe.
 */
package android.util;

import android.os.SystemProperties;

public class FtDeviceInfo {

    public static String getDeviceType() {
        if (SystemProperties.getBoolean("ro.standin.flip", false)) {
            return "flip";
        }
        String characteristics = SystemProperties.get("ro.build.characteristics", "");
        return characteristics.contains("tablet") ? "tablet" : "phone";
    }
}
