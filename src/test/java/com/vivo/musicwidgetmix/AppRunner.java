package com.vivo.musicwidgetmix;

import com.vivo.vcode.host.AndroidKeyStoreStandIn;

import org.junit.runner.notification.RunNotifier;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;

import standin.process.ActivityManagerStandIn;

/**
 * Runs tests on the app as Android starts it: Robolectric creates the Application the manifest
 * names, and the app's binds to its own services create and connect them for real (Robolectric's
 * robolectric.bindRealServices, for these tests only), so MainApplication's bind of
 * MusicWidgetMixService starts the service. The tracker SDK that MainApplication sets up keeps its
 * key in the device's AndroidKeyStore, here the stand-in. Each test is a fresh start of the app's
 * process: the process-wide state the app start fills (the service client, the event bus, the open
 * dialogs, the device type read, the audio server's callbacks) begins empty, as Robolectric keeps
 * static fields from one test to the next. As installation does, the app holds the normal
 * permissions its manifest asks for (the runtime permission RECORD_AUDIO stays the user's to
 * grant), and the activity manager keeps the process observers the app registers
 * (ActivityManagerStandIn). The app's thread pool counts its tasks (TestApp.settle waits for
 * them). With -Dflip=true the phone is a flip phone: the system property ro.standin.flip, which
 * the FtDeviceInfo stand-in reads, is set before the app starts.
 */
public class AppRunner extends RobolectricTestRunner {
    private static final String BIND_REAL_SERVICES = "robolectric.bindRealServices";
    /**
     * Classes whose static object fields (set to null) and static final lists (emptied) hold process
     * state: the service client, the event bus, the dialogs, the widget provider, the audio
     * server's callbacks, ...
     */
    private static final String[] PROCESS_STATE = {
            "com.vivo.musicwidgetmix.manager.MusicWidgetManager",
            "org.greenrobot.eventbus.EventBus",
            "com.vivo.musicwidgetmix.utils.DialogUtils",
            "com.vivo.musicwidgetmix.gesture.MusicPanelSlideGestureHelper",
            "com.vivo.musicwidgetmix.view.ToastHelper",
            "com.vivo.musicwidgetmix.utils.DeviceInfoUtils",
            "com.vivo.musicwidgetmix.widget.MusicCompactWidgetProvider",
            "android.media.AudioFeatures",
    };

    public AppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    public void run(RunNotifier notifier) {
        // The value seen before the run is kept so that tests run by other runners in the same JVM
        // see it again afterwards.
        String before = System.getProperty(BIND_REAL_SERVICES);
        System.setProperty(BIND_REAL_SERVICES, "true");
        // This is installed once per run, before any sandbox starts the app, because the tracker
        // SDK reaches the key store during the app's start.
        AndroidKeyStoreStandIn.install();
        try {
            super.run(notifier);
        } finally {
            if (before == null) {
                System.clearProperty(BIND_REAL_SERVICES);
            } else {
                System.setProperty(BIND_REAL_SERVICES, before);
            }
        }
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        // This runs before super.beforeTest, which creates the Application, so the app starts
        // against emptied state.
        for (String name : PROCESS_STATE) {
            for (Field field : sandbox.getRobolectricClassLoader().loadClass(name).getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Primitive fields keep their values. Synthetic fields and fields whose names
                // start with "__" are skipped, so only the classes' own object fields are reset.
                if (Modifier.isStatic(modifiers) && !field.getType().isPrimitive()
                        && !field.isSynthetic() && !field.getName().startsWith("__")) {
                    field.setAccessible(true);
                    // Lists are emptied in place, final ones included. Other final fields are left
                    // as they are, because Field.set on a static final field throws even after
                    // setAccessible.
                    if (field.get(null) instanceof List) {
                        ((List<?>) field.get(null)).clear();
                    } else if (!Modifier.isFinal(modifiers)) {
                        field.set(null, null);
                    }
                }
            }
        }
        // the app's thread pool counts its tasks, so TestApp.settle can wait for them
        inSandbox(sandbox, "countPoolTasks");
        // This must come before super.beforeTest, so the app start already reads a flip phone.
        if (Boolean.getBoolean("flip")) {
            sandbox.getRobolectricClassLoader().loadClass("android.os.SystemProperties")
                    .getMethod("set", String.class, String.class).invoke(null, "ro.standin.flip", "true");
        }
        super.beforeTest(sandbox, method, bootstrappedMethod);
        // This comes after super.beforeTest, because only then does
        // RuntimeEnvironment.getApplication return the app.
        inSandbox(sandbox, "grantInstallPermissions");
    }

    @Override
    protected Class<?>[] getExtraShadows(FrameworkMethod frameworkMethod) {
        Class<?>[] shadows = super.getExtraShadows(frameworkMethod);
        // The copy is one slot longer, and its last slot is still null until the next line fills
        // it.
        Class<?>[] withActivityManager = Arrays.copyOf(shadows, shadows.length + 1);
        withActivityManager[shadows.length] = ActivityManagerStandIn.class;
        return withActivityManager;
    }

    /**
     * TestApp is loaded through the sandbox's class loader, so it acts on the sandbox's
     * ThreadPoolManager and Application. A direct call would reach this loader's copies instead.
     */
    private static void inSandbox(Sandbox sandbox, String testAppMethod) throws ReflectiveOperationException {
        Method call = sandbox.getRobolectricClassLoader().loadClass(TestApp.class.getName())
                .getDeclaredMethod(testAppMethod);
        call.setAccessible(true);
        call.invoke(null);
    }
}
