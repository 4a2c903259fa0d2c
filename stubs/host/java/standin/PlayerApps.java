package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.IBinder;

/**
 * Stand-in for Android's package manager and service binding as other apps meet them: installs a
 * stand-in app's package in Robolectric and announces it with ACTION_PACKAGE_ADDED, as Android
 * does on install, and answers bindService for its service action with the stand-in's binder, the
 * way the system would bind the real app's exported service.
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
        installPackage(app, packageName, versionCode, versionName);
        Intent intent = new Intent(action);
        intent.setPackage(packageName);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(packageName, serviceClass), binder);
    }

    /** Installs the package in the given version and announces it as added. */
    public static void installPackage(Context context, String packageName, int versionCode, String versionName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        info.versionName = versionName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(context.getPackageManager()).installPackage(info);
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
    }
}
