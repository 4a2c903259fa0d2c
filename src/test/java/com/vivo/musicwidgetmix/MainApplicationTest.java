package com.vivo.musicwidgetmix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;

import com.vivo.musicwidgetmix.manager.MusicWidgetManager;
import com.vivo.musicwidgetmix.thirdparty.qqmusic.api.openId.OpenIDHelper;
import com.vivo.musicwidgetmix.utils.AppListUtils;
import com.vivo.musicwidgetmix.utils.AppUtils;
import com.vivo.vcode.TrackerConfig;
import com.zaltatro.android.thirdmap.KGMusicUnityService;
import com.zaltatro.kgmusicaidlcop.KugouRig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import standin.AudioServer;
import standin.StandInRsa;
import standin.audio.AudioManagerStandIn;
import standin.audio.VisualizerStandIn;
import standin.builtin.BuiltInMusicService;
import standin.display.WindowManagerStandIn;
import standin.input.GestureMonitorStandIn;
import standin.qqmusic.QQMusicApp;
import standin.session.SessionControllerShadow;
import standin.session.SessionMusicApp;
import standin.upslide.SidePanelService;

/** MainApplication as Android starts it from the manifest, with stand-in music apps around it. */
@RunWith(AppRunner.class)
@Config(shadows = {SessionControllerShadow.class, VisualizerStandIn.class, AudioManagerStandIn.class,
        GestureMonitorStandIn.class, GestureMonitorStandIn.Receiver.class, WindowManagerStandIn.class})
public class MainApplicationTest {

    // Runs only the main-looper messages due now and leaves the clock where it is, so delayed
    // posts stay queued; tests that need them use TestApp.settle.
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void appStartsFromTheManifestAndBindsTheService() {
        Application app = RuntimeEnvironment.getApplication();
        // The bind's connection callback arrives through the main looper, so the checks below come
        // after an idle.
        idle();
        assertTrue(app instanceof MainApplication);
        assertTrue(MainApplication.isServiceBound);
        // A non-null field shows that the connection reached the widget manager, not only that the
        // bind was issued.
        assertNotNull(ReflectionHelpers.getField(MusicWidgetManager.getInstance(), "musicWidgetMixService"));
    }

    @Test
    public void playbackOfAStandInPlayerSwitchesTheSource() {
        Application app = RuntimeEnvironment.getApplication();
        BuiltInMusicService.install(app);
        SessionMusicApp kuwo = new SessionMusicApp(app, "cn.kuwo.player", "10.0", false).start();
        idle();
        kuwo.player().play();
        // The audio server's track start is what the app reacts to; playing alone does not switch
        // the source. Two settled seconds let the pool work and delayed steps finish.
        new AudioServer(app).trackStarted("cn.kuwo.player");
        TestApp.settle(Duration.ofSeconds(2));
        assertEquals("cn.kuwo.player", AppUtils.getLastPlayControlPkg(app));
    }

    @Test
    public void qqMusicAsTheSourceStartsTheCallerVerification() {
        Application app = RuntimeEnvironment.getApplication();
        StandInRsa appKeys = new StandInRsa();
        QQMusicApp.install(app, "YOUR_QQ_MUSIC_APP_ID", appKeys.publicKey());
        OpenIDHelper.APP_PRIVATE_KEY = appKeys.privateKey();
        new AudioServer(app).trackStarted(QQMusicApp.PACKAGE);
        TestApp.settle(Duration.ofSeconds(2));

        // what a card does for an app that has not authorised the caller
        MusicWidgetManager.getInstance().showAuthView(app);
        TestApp.settle(Duration.ofSeconds(2));
        // getNextStartedActivity removes the intent it returns, so a second call would see the
        // next one.
        assertEquals(QQMusicApp.PACKAGE, shadowOf(app).getNextStartedActivity().getPackage());
    }

    @Test
    public void zaltatroAsTheSourceOpensItsConsentScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The rig is closed in finally, so it is released even when waitFor times out.
        KugouRig rig = new KugouRig(10540);
        try {
            new AudioServer(app).trackStarted(KGMusicUnityService.PACKAGE);
            TestApp.settle(Duration.ofSeconds(2));
            MusicWidgetManager.getInstance().showAuthView(app);
            // the SDK asks the music app for authority on its own threads
            TestApp.waitFor("the consent screen", Duration.ofMillis(20),
                    () -> shadowOf(app).peekNextStartedActivity() != null);
        } finally {
            rig.close();
        }
        // The wait above only peeks; this call takes the started intent to check its action.
        assertEquals("com.zaltatro.android.show_permission_fragment",
                shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void removedPackageLeavesTheLists() {
        Application app = RuntimeEnvironment.getApplication();
        // The app is constructed but never started, and the first assertion still expects its
        // entry in the type list.
        new SessionMusicApp(app, "cn.kuwo.player", "10.0", false);
        idle();
        assertTrue(AppListUtils.loadList(app, "musicwidget_list_type_key").contains("9"));

        // The package leaves the package manager before the broadcast, so a lookup the app makes
        // on receipt finds it gone.
        shadowOf(app.getPackageManager()).removePackage("cn.kuwo.player");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:cn.kuwo.player")));
        idle();
        assertFalse(AppListUtils.loadList(app, "musicwidget_list_type_key").contains("9"));
        assertFalse(AppListUtils.loadList(app, "musicwidget_list_other_type_key").contains("9"));
        // an update (remove with EXTRA_REPLACING) keeps an app in the lists
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:cn.kuwo.player")));
        // ADDED first puts it back; the REMOVED that follows carries EXTRA_REPLACING, and the last
        // assertion expects the entry to survive it.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:cn.kuwo.player"))
                .putExtra(Intent.EXTRA_REPLACING, true));
        idle();
        assertTrue(AppListUtils.loadList(app, "musicwidget_list_type_key").contains("9"));
    }

    @Test
    public void declinedStatementKeepsTrackingOff() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // the user has turned on the user-experience plan, but has not agreed to the statement yet
        Settings.System.putInt(app.getContentResolver(), "user_experience_improve_plan", 1);
        // Plan on with the statement not agreed: the app must still ask, and the tracker stays off
        // until it does.
        app.getContentResolver().notifyChange(Settings.System.getUriFor("user_experience_improve_plan"), null);
        idle();
        assertTrue(app.shouldShowStatement());
        assertFalse(TrackerConfig.isTrackerEnabled());

        app.showStatementDialog(null);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(TrackerConfig.isTrackerEnabled());
        assertTrue(app.shouldShowStatement());

        app.showStatementDialog(null);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(TrackerConfig.isTrackerEnabled());
        assertFalse(app.shouldShowStatement());
    }

    @Test
    public void edgeSwipeOpensTheCard() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        SidePanelService sidePanel = SidePanelService.install(app);
        // the side-music gesture is on, along the right edge (left;top;right;bottom in dp)
        Settings.Secure.putString(app.getContentResolver(), "navigation_slide_music_range", "300;100;320;460");
        Settings.Secure.putString(app.getContentResolver(), "navigation_gesture_right_side", "side_music");
        app.getContentResolver().notifyChange(Settings.Secure.getUriFor("navigation_gesture_right_side"), null);
        idle();
        assertFalse(app.isMusicCardShowing());

        long down = SystemClock.uptimeMillis();
        // The down at x 315, y 300 lies inside the range: 315 is between 300 and 320, and 300
        // between 100 and 460.
        GestureMonitorStandIn.touch(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 315, 300, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves 16 ms apart, each 20 px further left: at i = 10 the touch is at 315 − 200
            // = 115 after 160 ms, and the up follows at 176 ms.
            GestureMonitorStandIn.touch(MotionEvent.obtain(down, down + i * 16, MotionEvent.ACTION_MOVE,
                    315 - i * 20, 300, 0));
        }
        GestureMonitorStandIn.touch(MotionEvent.obtain(down, down + 176, MotionEvent.ACTION_UP, 115, 300, 0));
        TestApp.settle(Duration.ofSeconds(2));
        assertTrue(app.isMusicCardShowing());
        // The gesture must be taken from the system exactly once for one swipe.
        assertEquals(1, GestureMonitorStandIn.pilferedCount());
        // with the gesture on, the app holds the side panel, enabled while the card is up
        assertTrue(sidePanel.isShown("music_panel"));
        assertTrue(sidePanel.isEnabled("music_panel"));
    }

    @Test
    public void sidePanelThatComesUpLaterIsBoundByTheRetry() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // the gesture is turned on before the side-panel service answers binds
        Settings.Secure.putString(app.getContentResolver(), "navigation_slide_music_range", "300;100;320;460");
        Settings.Secure.putString(app.getContentResolver(), "navigation_gesture_right_side", "side_music");
        app.getContentResolver().notifyChange(Settings.Secure.getUriFor("navigation_gesture_right_side"), null);
        idle();
        // The side panel answers only after the gesture was turned on, so its first bind attempt
        // cannot have reached it; ten settled seconds give the app's retry time to bind.
        SidePanelService sidePanel = SidePanelService.install(app);
        try {
            TestApp.settle(Duration.ofSeconds(10));
            assertTrue(sidePanel.isShown("music_panel"));
        } finally {
            // the gesture goes off again, so the next test starts without it
            Settings.Secure.putString(app.getContentResolver(), "navigation_gesture_right_side", "");
            app.getContentResolver().notifyChange(Settings.Secure.getUriFor("navigation_gesture_right_side"), null);
            idle();
        }
    }
}
