package com.zaltatro.kgmusicaidlcop;

import android.app.Application;

import com.zaltatro.android.thirdmap.KGMusicUnityService;
import com.zaltatro.standin.KugouBackend;
import com.zaltatro.standin.OpenApiServer;
import com.zaltatro.standin.StandInKugouApp;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Test set-up shared by the SDK and controller tests: the stand-in open-API server on 127.0.0.1
 * with the SDK pointed at it, a listener signed in, the stand-in music app installed at a given
 * version, and fresh SDK singletons (they outlive a test's Application otherwise).
 */
public final class KugouRig {
    public static final String APP_ID = "YOUR_KUGOU_APP_ID";
    public static final String SECRET = "YOUR_KUGOU_SIGN_KEY";

    public final Application app = RuntimeEnvironment.getApplication();
    public final OpenApiServer server;
    public final KGMusicUnityService music;

    public KugouRig(int musicAppVersion) throws Exception {
        // Cleared first, before anything in this rig can build them against the new Application.
        clear(KGEngine.class, "instance");
        clear(KGCommonSdk.class, "sInstance");
        clear(SpHelper.class, "spHelper");
        KugouBackend.reset();
        KugouBackend.get().registerPartner(APP_ID, SECRET);
        KugouBackend.get().signIn("10086", false);
        server = OpenApiServer.start();
        // Set only after the server starts, since its base URL is known only then; close() clears
        // it again.
        System.setProperty(BuildConfig.OPEN_API_PROPERTY, server.baseUrl());
        music = StandInKugouApp.install(app, musicAppVersion);
    }

    /**
     * Every test that builds a rig must call this, or the next rig finds the property still set.
     */
    public void close() {
        server.stop();
        System.clearProperty(BuildConfig.OPEN_API_PROPERTY);
    }

    private static void clear(Class<?> cls, String field) throws Exception {
        Field f = cls.getDeclaredField(field);
        // Needed for private fields; passing null as the target works only because these fields
        // are static.
        f.setAccessible(true);
        f.set(null, null);
    }
}
