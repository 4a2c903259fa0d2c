package com.vivo.musicwidgetmix;

import com.vivo.vcode.host.AndroidKeyStoreStandIn;

import org.junit.runner.notification.RunNotifier;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Sandbox;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;

/**
 * Runs tests on the app as Android starts it: Robolectric creates the Application the manifest
 * names, and the app's binds to its own services create and connect them for real (Robolectric's
 * robolectric.bindRealServices, for these tests only), so MainApplication's bind of
 * MusicWidgetMixService starts the service. The tracker SDK that MainApplication sets up keeps its
 * key in the device's AndroidKeyStore, here the stand-in. Each test is a fresh start of the app's
 * process: the process-wide singletons the app start fills (the service client, the event bus)
 * begin empty, as Robolectric keeps static fields from one test to the next.
 */
public class AppRunner extends RobolectricTestRunner {
    private static final String BIND_REAL_SERVICES = "robolectric.bindRealServices";
    private static final String[][] PROCESS_SINGLETONS = {
            {"com.vivo.musicwidgetmix.manager.MusicWidgetManager", "sInstance"},
            {"org.greenrobot.eventbus.EventBus", "defaultInstance"},
    };

    public AppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    public void run(RunNotifier notifier) {
        String before = System.getProperty(BIND_REAL_SERVICES);
        System.setProperty(BIND_REAL_SERVICES, "true");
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
        for (String[] singleton : PROCESS_SINGLETONS) {
            Class<?> cls = sandbox.getRobolectricClassLoader().loadClass(singleton[0]);
            ReflectionHelpers.setStaticField(cls, singleton[1], null);
        }
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}
