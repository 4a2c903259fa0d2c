/*
 * Checks that MusicControllerFactory and the type table agree: for each supported type, the
 * package from AppListUtils maps back to that type, and the built controller keeps it as
 * packageName. Further asserts pin the controller class built for known packages, and the package
 * a type 7 controller holds when given an empty one. They also check that an unlisted package
 * under type 2 is kept as given.
 */
package com.vivo.musicwidgetmix.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.vivo.musicwidgetmix.utils.AppListUtils;
import com.vivo.musicwidgetmix.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app-wide player-type table: the factory builds, for every type, a controller of the package
 * that AppListUtils and AppUtils give for that type.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTypeTableTest {

    @Test
    public void factoryFollowsTheTypeTable() {
        Application app = RuntimeEnvironment.getApplication();
        RecordingCallback callback = new RecordingCallback();
        for (int type : MusicControllerFactory.SUPPORTED_TYPES) {
            String pkg = AppListUtils.idToPackageName(String.valueOf(type));
            // The second argument is true only for type 3, since types 0 and 3 share one package
            // and only this flag tells them apart.
            assertEquals("type of " + pkg, type, AppUtils.getPkgTypeId(pkg, type == 3));
            MusicController2 controller = MusicControllerFactory.create(app, type, pkg, callback);
            assertEquals("package of type " + type, pkg, controller.packageName);
            controller.release();
        }
        assertTrue(MusicControllerFactory.create(app, 0, "com.android.bbkmusic", callback) instanceof MusicController);
        assertTrue(MusicControllerFactory.create(app, 3, "com.android.bbkmusic", callback) instanceof MusicController);
        assertTrue(MusicControllerFactory.create(app, 1, "com.tencent.qqmusic", callback) instanceof QQMusicController);
        assertTrue(MusicControllerFactory.create(app, 4, "com.ximalaya.ting.android", callback) instanceof XmSpeechController);
        assertTrue(MusicControllerFactory.create(app, 5, "com.zaltatro.android", callback) instanceof KugouMusicController);
        assertTrue(MusicControllerFactory.create(app, 8, "bubei.tingshu", callback) instanceof MediaBrowserController);

        // Given an empty package, the type 7 controller still ends up with a package that maps
        // back to type 7.
        MusicController2 reader = MusicControllerFactory.create(app, 7, "", callback);
        assertEquals(7, AppUtils.getPkgTypeId(reader.packageName, false));
        MusicController2 other = MusicControllerFactory.create(app, 2, "org.example.radio", callback);
        assertEquals("org.example.radio", other.packageName);
        callback.close();
    }
}
