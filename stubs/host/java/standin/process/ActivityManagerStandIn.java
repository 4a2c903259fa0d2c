package standin.process;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.IActivityManager;
import android.app.IProcessObserver;
import android.content.Context;
import android.os.RemoteException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowActivityManager;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the activity manager's process observers: Robolectric's ActivityManager.getService()
 * answers every call with nothing, so the IProcessObserver an app registers is dropped. Here
 * registerProcessObserver keeps it (unregisterProcessObserver drops it), other calls answer as
 * Robolectric's do, and processDied ends a stand-in app's process as the system does: the process
 * leaves ActivityManager's running list and every observer hears onProcessDied(pid, uid).
 * AppRunner adds it to every app start.
 */
@Implements(ActivityManager.class)
public class ActivityManagerStandIn extends ShadowActivityManager {
    private static final List<IProcessObserver> OBSERVERS = new CopyOnWriteArrayList<>();

    @Implementation
    protected static IActivityManager getService() {
        IActivityManager robolectric = ShadowActivityManager.getService();
        return (IActivityManager) Proxy.newProxyInstance(IActivityManager.class.getClassLoader(),
                new Class<?>[] {IActivityManager.class}, (proxy, method, args) -> {
                    if (method.getName().equals("registerProcessObserver")) {
                        OBSERVERS.add((IProcessObserver) args[0]);
                        return null;
                    }
                    if (method.getName().equals("unregisterProcessObserver")) {
                        OBSERVERS.remove(args[0]);
                        return null;
                    }
                    return method.invoke(robolectric, args);
                });
    }

    /** The app's processes end: they leave the running list and the observers hear of each. */
    public static void processDied(Context context, String packageName) {
        ActivityManager activityManager = context.getSystemService(ActivityManager.class);
        if (activityManager.getRunningAppProcesses() == null) {
            return;
        }
        List<ActivityManager.RunningAppProcessInfo> running = new ArrayList<>(activityManager.getRunningAppProcesses());
        List<ActivityManager.RunningAppProcessInfo> died = new ArrayList<>();
        for (ActivityManager.RunningAppProcessInfo process : running) {
            if (process.processName.equals(packageName) || process.processName.startsWith(packageName + ":")) {
                died.add(process);
            }
        }
        running.removeAll(died);
        shadowOf(activityManager).setProcesses(running);
        for (ActivityManager.RunningAppProcessInfo process : died) {
            // Each observer hears onProcessDied on the calling thread before processDied returns;
            // on a device the system delivers it later, through a oneway binder call.
            for (IProcessObserver observer : OBSERVERS) {
                try {
                    observer.onProcessDied(process.pid, process.uid);
                } catch (RemoteException ignored) {
                    // the observing app is gone too
                }
            }
        }
    }

    @Resetter
    public static void reset() {
        OBSERVERS.clear();
        ShadowActivityManager.reset();
    }
}
