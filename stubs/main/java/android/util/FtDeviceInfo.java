/*
 * Stand-in for the vendor ROM's android.util.FtDeviceInfo (the device's form factor): "tablet"
 * when the build characteristics say so (ro.build.characteristics), otherwise "phone". The vendor
 * class also knows "foldable" and "flip" devices, which stock builds do not describe.
 */
package android.util;

import android.os.SystemProperties;

public class FtDeviceInfo {

    public static String getDeviceType() {
        String characteristics = SystemProperties.get("ro.build.characteristics", "");
        return characteristics.contains("tablet") ? "tablet" : "phone";
    }
}
