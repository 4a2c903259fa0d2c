/*
 * Drives the outer-screen player activity end to end under Robolectric. The built-in player is
 * started through MusicWidgetManager and allowed to settle before the activity is built, so the
 * track and artist views already show its current song. The test then opens the list dialog and
 * taps its last row, checking that the player moves to that song. Finally it seeds two output
 * devices on the shadow AudioManager, opens the output dialog and picks the second device,
 * checking the media force-use and that the dialog closes. Each interaction is followed by settle,
 * because the player and the UI update asynchronously.
 */
package com.vivo.musicwidgetmix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.AudioSystem;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vivo.musicwidgetmix.AppRunner;
import com.vivo.musicwidgetmix.R;
import com.vivo.musicwidgetmix.TestApp;
import com.vivo.musicwidgetmix.manager.MusicWidgetManager;
import com.vivo.musicwidgetmix.view.steep.MusicAnimTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;

import standin.audio.AudioManagerStandIn;
import standin.audio.AudioRoutingStandIn;
import standin.audio.VisualizerStandIn;
import standin.builtin.BuiltInMusicService;
import standin.display.WindowManagerStandIn;

/**
 * The flip phone's outer-screen player as the app opens it, with the stand-in built-in player
 * playing: it shows the song, a song picked from its list plays, and the output dialog switches
 * the media route.
 */
@RunWith(AppRunner.class)
@Config(shadows = {WindowManagerStandIn.class, VisualizerStandIn.class, AudioManagerStandIn.class,
        AudioRoutingStandIn.class})
public class FlipActivityTest {

    // Runs TestApp.settle for two seconds so that queued work from the player and the activity
    // finishes before the next step reads any state.
    private static void settle() {
        TestApp.settle(Duration.ofSeconds(2));
    }

    @Test
    public void showsTheSongPlaysASongPickedFromTheListAndSwitchesTheOutput() {
        Application app = RuntimeEnvironment.getApplication();
        // The returned service holds the current title and artist, and every assertion below
        // compares against it.
        BuiltInMusicService player = TestApp.withBuiltInPlayer(app, "10.3.1.0");
        MusicWidgetManager.getInstance().play(app, "test");
        settle();
        // Built only after the player has settled, so the first layout binds a song that is
        // already playing.
        FlipActivity activity = Robolectric.buildActivity(FlipActivity.class).setup().get();
        settle();

        assertEquals(player.player().current().title,
                ((MusicAnimTextView) activity.findViewById(R.id.tv_trackname)).getText().toString());
        assertEquals(player.player().current().artist,
                ((MusicAnimTextView) activity.findViewById(R.id.tv_artistname)).getText().toString());

        // the list icon opens the current list in a dialog; a tapped row plays that song
        activity.findViewById(R.id.iv_list_current).performClick();
        settle();
        RecyclerView rows = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.rv_song);
        // The last child is tapped, and the assertNotEquals below needs it to be a song other than
        // the one playing.
        ViewGroup last = (ViewGroup) rows.getChildAt(rows.getChildCount() - 1);
        String picked = ((TextView) last.findViewById(R.id.tv_trackname)).getText().toString();
        String before = player.player().current().title;
        last.performClick();
        settle();
        assertNotEquals(before, player.player().current().title);
        // Only a prefix match is checked: the tapped row's text must begin with the new current
        // title.
        assertTrue(picked.startsWith(player.player().current().title));

        // the output icon lists the speaker and the wired headset; picking the headset routes media there
        shadowOf(app.getSystemService(AudioManager.class)).setOutputDevices(Arrays.asList(
                AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER).build(),
                AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADSET).build()));
        // The devices are seeded before the click so that they are present when the dialog is
        // built.
        activity.findViewById(R.id.iv_output).performClick();
        settle();
        AlertDialog output = ShadowAlertDialog.getLatestAlertDialog();
        ListView devices = output.getListView();
        assertEquals(2, devices.getCount());
        // Position 1 is the wired headset, following the order seeded above, and performItemClick
        // goes through the list's item click listener as a tap would.
        devices.performItemClick(devices.getChildAt(1), 1, 1);
        settle();
        // Routing to the headset shows up as FORCE_NO_BT_A2DP in AudioSystem's media force-use,
        // read back through the shadows configured on the class.
        assertEquals(AudioSystem.FORCE_NO_BT_A2DP, AudioSystem.getForceUse(AudioSystem.FOR_MEDIA));
        assertFalse(output.isShowing());
    }
}
