package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.IBinder;

/**
 * Stand-in for Android's package manager and service binding as other apps meet them: installs a
 * stand-in app's package in Robolectric and answers bindService for its service action with the
 * stand-in's binder, the way the system would bind the real app's exported service.
 */
public final class PlayerApps {

    private PlayerApps() {
    }

    public static void install(Application app, String packageName, String versionName, String action,
                               String serviceClass, IBinder binder) {
        install(app, packageName, 0, versionName, action, serviceClass, binder);
    }

    public static void install(Application app, String packageName, int versionCode, String versionName,
                               String action, String serviceClass, IBinder binder) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        info.versionName = versionName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        Intent intent = new Intent(action);
        intent.setPackage(packageName);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(packageName, serviceClass), binder);
    }
}
