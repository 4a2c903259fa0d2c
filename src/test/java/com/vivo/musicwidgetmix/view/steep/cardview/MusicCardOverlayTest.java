/*
 * Opens the overlay music card from the music panel before each test, then closes it in several
 * ways. These are a swipe on its panel container, a RemoveCardEvent posted on the default
 * EventBus, and a hide or show issued while the other animation runs. In setUp the statement is
 * marked agreed and its prompt turned off before the card is shown, and setUp checks that the card
 * opened. Results are read from isMusicCardShowing and from the music_widget_mix_panel_show
 * setting.
 */
package com.vivo.musicwidgetmix.view.steep.cardview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.vivo.musicwidgetmix.AppRunner;
import com.vivo.musicwidgetmix.MainApplication;
import com.vivo.musicwidgetmix.TestApp;
import com.vivo.musicwidgetmix.event.RemoveCardEvent;
import com.vivo.musicwidgetmix.utils.DeviceSettingsUtils;
import com.vivo.musicwidgetmix.utils.StatementUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import standin.audio.AudioManagerStandIn;
import standin.audio.AudioRoutingStandIn;
import standin.audio.VisualizerStandIn;
import standin.display.WindowManagerStandIn;

/**
 * The music card as the app lays it over the screen (MusicCardSlideHelper): closing it.
 */
@RunWith(AppRunner.class)
@Config(shadows = {WindowManagerStandIn.class, VisualizerStandIn.class,
        AudioManagerStandIn.class, AudioRoutingStandIn.class})
public class MusicCardOverlayTest {
    private MainApplication app;

    @Before
    public void setUp() {
        app = (MainApplication) RuntimeEnvironment.getApplication();
        // Both statement calls come before show(), and the assertion at the end of setUp confirms
        // the card actually opened.
        StatementUtils.setStatementAgreed(app, true);
        app.setShouldShowStatement(false);
        show();
        idle(2);
        assertTrue(app.isMusicCardShowing());
    }

    private void show() {
        Bundle bundle = new Bundle();
        bundle.putString("from", "music_panel");
        app.showMusicCardView(bundle);
    }

    /** What the card tells the lock screen through the settings: 1 while it is up. */
    private int panelShownSetting() {
        return DeviceSettingsUtils.getSettingsInt(app, "music_widget_mix_panel_show", 0);
    }

    private static void idle(double seconds) {
        // Converts fractional seconds to milliseconds by truncation: 2.5 becomes 2500 ms.
        TestApp.settle(Duration.ofMillis((long) (seconds * 1000)));
    }

    private MusicPlayPanelContainer container() {
        // The container is a private field of the card view, which is itself a private field of
        // the application.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(app, "musicCardView"), "panelContainer");
    }

    @Test
    public void swipeToTheRightClosesTheCard() {
        MusicPlayPanelContainer container = container();
        long down = SystemClock.uptimeMillis();
        // A 150-pixel drag, from x 50 to 200 within 150 ms, is enough to close the card.
        container.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 50, 300, 0));
        container.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
        container.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_MOVE, 200, 300, 0));
        container.dispatchTouchEvent(MotionEvent.obtain(down, down + 150, MotionEvent.ACTION_UP, 200, 300, 0));
        idle(3);
        assertFalse(app.isMusicCardShowing());
    }

    @Test
    public void aShortSwipeLeavesTheCardOpen() {
        MusicPlayPanelContainer container = container();
        long down = SystemClock.uptimeMillis();
        container.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 50, 300, 0));
        // A 12-pixel drag does not close the card; the container springs back to its resting
        // position.
        container.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, 62, 300, 0));
        container.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, 62, 300, 0));
        idle(3);
        assertTrue(app.isMusicCardShowing());
        // Within one pixel of zero means the container returned to where it started.
        assertEquals(0f, container.getTranslationX(), 1f);
    }

    @Test
    public void removeCardEventClosesTheCard() {
        // Posting on the default bus reaches the card, which closes within three seconds.
        EventBus.getDefault().post(new RemoveCardEvent(false));
        idle(3);
        assertFalse(app.isMusicCardShowing());
    }

    @Test
    public void aShowOrHideSkippedDuringTheOtherAnimationLeavesTheSettingAsTheCardEnds() {
        // The show issued while the hide runs is skipped: the card ends hidden and the setting
        // reads 0.
        app.hideMusicCard();
        show();
        idle(3);
        assertFalse(app.isMusicCardShowing());
        assertEquals(0, panelShownSetting());

        show();
        // Hiding just as the show animation starts is skipped the other way round: the card ends
        // shown and the setting reads 1.
        ValueAnimator showing = ReflectionHelpers.getField(ReflectionHelpers.getField(app, "musicCardView"), "showAnimator");
        showing.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                app.hideMusicCard();
            }
        });
        idle(3);
        assertTrue(app.isMusicCardShowing());
        assertEquals(1, panelShownSetting());
    }
}
