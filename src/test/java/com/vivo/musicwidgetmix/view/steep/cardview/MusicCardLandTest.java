/*
 * Shows the landscape music card through MainApplication.showMusicCardLand under a landscape 800
 * by 360 dp configuration. The test finds the card among the windows held by the shadow window
 * manager, by its MusicPlayPanelLand play panel. One test checks the card's title and artist
 * against the player's current song and toggles play and pause. The other checks the panel-shown
 * setting when a show and a hide overlap. Every step waits two seconds through settle so that
 * animations and posted work finish.
 */
package com.vivo.musicwidgetmix.view.steep.cardview;

import static org.junit.Assert.assertEquals;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.vivo.musicwidgetmix.AppRunner;
import com.vivo.musicwidgetmix.MainApplication;
import com.vivo.musicwidgetmix.R;
import com.vivo.musicwidgetmix.TestApp;
import com.vivo.musicwidgetmix.manager.MusicWidgetManager;
import com.vivo.musicwidgetmix.utils.DeviceSettingsUtils;
import com.vivo.musicwidgetmix.view.steep.MusicAnimTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import standin.SmallPlayer;
import standin.audio.AudioManagerStandIn;
import standin.audio.AudioRoutingStandIn;
import standin.audio.VisualizerStandIn;
import standin.builtin.BuiltInMusicService;
import standin.display.WindowManagerStandIn;

/**
 * The landscape card as MainApplication shows it on a landscape screen (showMusicCardLand, which
 * the service calls for the system's landscape request), with the stand-in built-in player playing.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w800dp-h360dp-land", shadows = {WindowManagerStandIn.class, VisualizerStandIn.class,
        AudioManagerStandIn.class, AudioRoutingStandIn.class})
public class MusicCardLandTest {

    private static void settle() {
        TestApp.settle(Duration.ofSeconds(2));
    }

    @Test
    public void showsTheSongAndPlaysAndPausesThePlayer() {
        Application app = RuntimeEnvironment.getApplication();
        // Playback starts before the card is shown, so the first click on play/pause pauses.
        BuiltInMusicService player = TestApp.withBuiltInPlayer(app, "10.3.1.0");
        MusicWidgetManager.getInstance().play(app, "test");
        settle();

        Bundle bundle = new Bundle();
        bundle.putString("from", "slide");
        MainApplication.getInstance().showMusicCardLand(bundle);
        settle();
        View card = null;
        // Several windows may be attached; the card is the window whose view_music_playpanel is a
        // MusicPlayPanelLand, and the last match is kept.
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews()) {
            if (window.findViewById(R.id.view_music_playpanel) instanceof MusicPlayPanelLand) {
                card = window;
            }
        }
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals(player.player().current().title,
                ((MusicAnimTextView) card.findViewById(R.id.tv_trackname)).getText().toString());
        assertEquals(player.player().current().artist,
                ((MusicAnimTextView) card.findViewById(R.id.tv_artistname)).getText().toString());

        View playPause = card.findViewById(R.id.view_music_playpanel).findViewById(R.id.menu_play_control);
        // Each click toggles the player: PLAYING to PAUSED, then back to PLAYING.
        playPause.performClick();
        settle();
        assertEquals(SmallPlayer.State.PAUSED, player.player().state());
        playPause.performClick();
        settle();
        assertEquals(SmallPlayer.State.PLAYING, player.player().state());
    }

    @Test
    public void aShowOrHideSkippedDuringTheOtherAnimationLeavesTheSettingAsTheCardEnds() {
        MainApplication app = MainApplication.getInstance();
        Bundle bundle = new Bundle();
        bundle.putString("from", "slide");
        app.showMusicCardLand(bundle);
        settle();
        // The show issued while the hide animation runs is skipped, so the card ends hidden and
        // the setting reads 0.
        app.hideLandCard();
        app.showMusicCardLand(bundle);
        settle();
        assertEquals(0, DeviceSettingsUtils.getSettingsInt(app, "music_widget_mix_panel_show", 0));

        app.showMusicCardLand(bundle);
        // The card view's private showAnimator is read so a hide can be issued exactly as the show
        // animation starts; that hide is skipped, the card ends shown and the setting reads 1.
        ValueAnimator showing = ReflectionHelpers.getField(ReflectionHelpers.getField(app, "musicLandCardView"), "showAnimator");
        showing.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                app.hideLandCard();
            }
        });
        settle();
        assertEquals(1, DeviceSettingsUtils.getSettingsInt(app, "music_widget_mix_panel_show", 0));
    }
}
