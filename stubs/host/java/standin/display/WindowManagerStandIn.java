package standin.display;

import android.content.res.Resources;
import android.os.RemoteException;
import android.view.IWindowManager;
import android.view.WindowManagerGlobal;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWindowManagerGlobal;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Stand-in for the system window manager service as the app asks it for the display's initial
 * density (IWindowManager.getInitialDisplayDensity, which DisplayUtils reads to turn dp into
 * pixels): it answers with the display's density, where Robolectric's window manager answers 0,
 * and passes every other call on to Robolectric's. Used as a shadow:
 * {@code @Config(shadows = WindowManagerStandIn.class)}.
 */
@Implements(value = WindowManagerGlobal.class, isInAndroidSdk = false)
public class WindowManagerStandIn extends ShadowWindowManagerGlobal {

    private static IWindowManager wrapped;
    private static IWindowManager standIn;

    @Implementation
    public static Object getWindowManagerService() throws RemoteException {
        IWindowManager robolectric = (IWindowManager) ShadowWindowManagerGlobal.getWindowManagerService();
        synchronized (WindowManagerStandIn.class) {
            if (robolectric != wrapped || standIn == null) {
                wrapped = robolectric;
                standIn = (IWindowManager) Proxy.newProxyInstance(IWindowManager.class.getClassLoader(),
                        new Class<?>[]{IWindowManager.class}, new Handler(robolectric));
            }
            return standIn;
        }
    }

    private static final class Handler implements InvocationHandler {
        private final IWindowManager robolectric;

        Handler(IWindowManager robolectric) {
            this.robolectric = robolectric;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if ("getInitialDisplayDensity".equals(method.getName())) {
                // The display id argument is ignored, so every display gets the system resources'
                // density. The real service answers for the display that is named.
                return Resources.getSystem().getDisplayMetrics().densityDpi;
            }
            try {
                return method.invoke(robolectric, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }
    }
}
