/*
 * Tests lock-screen cards inside a KeyguardHost activity, built with a type extra where 1 or 2
 * picks the card layout. Each card is loaded after a broadcast tells screens to bind the music
 * widget service, and results are checked against the built-in player service installed in setUp.
 * Tests press card buttons, feed touch sequences to MusicSwipeView and call the card's song-info
 * listener directly. They then read the player's state and the host's flags. Time passes through
 * TestApp.settle, which idle wraps in whole seconds.
 */
package com.vivo.musicwidgetmix.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.vivo.musicwidgetmix.AppRunner;
import com.vivo.musicwidgetmix.R;
import com.vivo.musicwidgetmix.TestApp;
import com.vivo.musicwidgetmix.manager.MusicWidgetManager;
import com.vivo.musicwidgetmix.view.MusicSwipeView;
import com.vivo.musicwidgetmix.view.steep.MusicAnimTextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

import standin.SmallPlayer;
import standin.audio.AudioManagerStandIn;
import standin.audio.VisualizerStandIn;
import standin.builtin.BuiltInMusicService;
import standin.display.WindowManagerStandIn;
import standin.keyguard.KeyguardHost;
import standin.widget.AppWidgetManagerStandIn;

/**
 * The lock-screen cards as the keyguard loads them through KeyguardMusicRemoteManager, with the
 * stand-in built-in player as the music app the service controls.
 */
@RunWith(AppRunner.class)
@Config(shadows = {VisualizerStandIn.class, AudioManagerStandIn.class, AppWidgetManagerStandIn.class,
        WindowManagerStandIn.class})
public class LockScreenHostTest {
    private Application app;
    private BuiltInMusicService player;
    // Set by lock() and destroyed in tearDown; it stays null in tests that use only a bare
    // MusicSwipeView.
    private ActivityController<KeyguardHost> keyguard;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        player = TestApp.withBuiltInPlayer(app, "10.3.1.0");
    }

    @After
    public void tearDown() {
        // Only a keyguard that lock() built is paused, stopped and destroyed.
        if (keyguard != null) {
            keyguard.pause().stop().destroy();
        }
    }

    private KeyguardHost lock(int type) {
        Intent intent = new Intent(app, KeyguardHost.class).putExtra(KeyguardHost.EXTRA_TYPE, type);
        keyguard = Robolectric.buildActivity(KeyguardHost.class, intent).setup();
        // a music app started playing: the app asks its screens to bind the service
        app.sendBroadcast(new Intent("vivo.intent.action.MUSIC_WIDGET_SERVICE_BIND"));
        // Two seconds let the bind and the first song info arrive before a test reads the card.
        idle(2);
        return keyguard.get();
    }

    private static void idle(int seconds) {
        TestApp.settle(Duration.ofSeconds(seconds));
    }

    private static String text(View root, int id) {
        return ((MusicAnimTextView) root.findViewById(id)).getText();
    }

    @Test
    public void v1CardShowsTheSongAndItsPlayButtonPlaysIt() {
        KeyguardHost host = lock(1);
        View card = host.card();

        assertTrue(host.isCardShown());
        // The play button sits inside the control panel, so the lookup goes through
        // music_control_panel first.
        card.findViewById(R.id.music_control_panel).findViewById(R.id.menu_play_control).performClick();
        idle(1);

        assertEquals(SmallPlayer.State.PLAYING, player.player().state());
        assertTrue(host.musicPlaying);
        assertEquals("Old Radio", text(card, R.id.track_name));
        assertEquals("Dan Ray", text(card, R.id.artist_name));
    }

    @Test
    public void v1SwipedRightClosesTheCardAndPausesTheMusic() {
        KeyguardHost host = lock(1);
        // Playback starts through the manager rather than the card, so the swipe below is what has
        // to pause it.
        MusicWidgetManager.getInstance().play(app, "test");
        idle(1);
        assertTrue(host.musicPlaying);
        MusicSwipeView swipe = host.card().findViewById(R.id.swipe_view);

        // to the right, most of the card's width
        swipe(swipe, 0.1f, 0.9f);
        idle(2);

        // A right swipe ends the widget: widgetActive drops, the card is hidden and the player
        // moves to PAUSED.
        assertFalse(host.widgetActive);
        assertFalse(host.isCardShown());
        assertEquals(SmallPlayer.State.PAUSED, player.player().state());
    }

    @Test
    public void aTapAfterTheCardClosedAgainLeavesItClosed() {
        MusicSwipeView swipe = new MusicSwipeView(app);
        swipe.setView(new View(app));
        // to the left: the card opens, and closes again by itself
        swipe(swipe, 0.9f, 0.5f);
        idle(1);
        // One second after the left swipe the card is open; five more seconds without any touch
        // and it has closed by itself.
        assertTrue(swipe.isOpenState());
        idle(5);
        assertFalse(swipe.isOpenState());

        long down = SystemClock.uptimeMillis();
        // A tap at the view's centre, up 50 ms after down at the same point, must not reopen the
        // closed card.
        swipe.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 500, 200, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 500, 200, 0));
        idle(1);

        assertFalse(swipe.isOpenState());
    }

    @Test
    public void aSwipeViewWithoutItsContentCanBeDragged() {
        // No setView call is made, so dragging has to work with no content view.
        MusicSwipeView swipe = new MusicSwipeView(app);

        swipe(swipe, 0.9f, 0.5f);
        idle(1);
        assertTrue(swipe.isOpenState());

        // far to the right: swiped away
        MusicSwipeView other = new MusicSwipeView(app);
        // With dismiss-if-far-away on, a swipe from x 100 to 900 leaves the view translated by its
        // full 1000-pixel width, within one pixel.
        other.setDismissIfSwipedFarAway(true);
        swipe(other, 0.1f, 0.9f);
        idle(1);
        assertEquals(1000f, other.getTranslation(), 1f);
    }

    // Lays the view out at 1000 by 400 so the fractions map to pixels, then sends a down, ten
    // evenly spaced moves 10 ms apart and an up at 120 ms; for 0.1 to 0.9 the moves land at 180,
    // 260 and so on up to 900.
    private static void swipe(View view, float fromFraction, float toFraction) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 400);
        long down = SystemClock.uptimeMillis();
        float y = 200;
        float from = 1000 * fromFraction;
        float to = 1000 * toFraction;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE,
                    from + (to - from) * i / 10, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, to, y, 0));
    }

    @Test
    public void v1DoubleTapOnTheSongOpensTheMusicAppAndUnlocks() {
        KeyguardHost host = lock(1);
        View song = host.card().findViewById(R.id.track_name);

        // One tap starts nothing; the second counts as a double tap, which starts the music app's
        // package and dismisses the keyguard.
        song.performClick();
        assertTrue(host.startedPackages.isEmpty());
        song.performClick();
        idle(1);

        assertEquals(Arrays.asList("com.android.bbkmusic"), host.startedPackages);
        assertFalse(host.isShowing());
    }

    @Test
    public void v2CardShowsTheSongAndItsPlayButtonPlaysIt() {
        KeyguardHost host = lock(2);
        View card = host.card();

        card.findViewById(R.id.item_play_pause).performClick();
        idle(1);

        assertEquals(SmallPlayer.State.PLAYING, player.player().state());
        assertTrue(host.isCardShown());
        assertEquals("Old Radio", text(card, R.id.text_song_name));
        assertEquals("Dan Ray", text(card, R.id.text_artist_name));
    }

    @Test
    public void v2CardTakesTheNextSongAfterOneWithoutTrackOrArtistName() {
        KeyguardHost host = lock(2);
        View card = host.card();
        // Reads the card's private aidlListener so song-info changes can be fed in without the
        // service.
        MusicWidgetManager.MusicWidgetListener listener = ReflectionHelpers.getField(card, "aidlListener");

        // A song with null title and artist comes first; the next call, which has names, must
        // replace it on the card.
        listener.onSongInfoChanged("", null, null, 1, 0);
        listener.onSongInfoChanged("", "Night Train", "Dan Ray", 1, 0);

        assertEquals("Night Train", text(card, R.id.text_song_name));
        assertEquals("Dan Ray", text(card, R.id.text_artist_name));
    }

    @Test
    public void onlyTheAppsOwnSendersCanAskTheCardToUnlock() throws Exception {
        KeyguardHost host = lock(2);
        Intent dismiss = new Intent("vivo.intent.action.MUSIC_WIDGET_REQUEST_DISMISS_KEYGUARD");
        PackageInfo outsider = new PackageInfo();
        outsider.packageName = "org.example.outsider";
        // Installing another package gives a second sender context; its dismiss broadcast must
        // leave the keyguard showing, while the same intent from the app's own context unlocks it.
        shadowOf(app.getPackageManager()).installPackage(outsider);

        app.createPackageContext(outsider.packageName, 0).sendBroadcast(dismiss);
        idle(1);
        assertTrue(host.isShowing());

        app.sendBroadcast(dismiss);
        idle(1);
        assertFalse(host.isShowing());
    }
}
