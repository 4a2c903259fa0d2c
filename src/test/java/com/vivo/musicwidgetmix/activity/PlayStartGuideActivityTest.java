/*
 * Checks that the play guide activity lays out its titles and that its cancel control ignores taps
 * during an opening window. A click right after setup leaves the activity running, and the same
 * click after the main looper has idled 800 ms finishes it.
 */
package com.vivo.musicwidgetmix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.vivo.musicwidgetmix.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The play guide opens with its steps; its back button closes it, but not in the first 750 ms.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayStartGuideActivityTest {

    @Test
    public void guideOpensAndClosesOnlyAfterTheOpeningWindow() {
        PlayStartGuideActivity guide = Robolectric.buildActivity(PlayStartGuideActivity.class).setup().get();
        assertEquals("How to start playback", ((TextView) guide.findViewById(R.id.first_title)).getText().toString());
        assertEquals(guide.getString(R.string.guide_manage_title),
                ((TextView) guide.findViewById(R.id.manage_title)).getText().toString());

        guide.findViewById(R.id.layout_cancel).performClick();
        assertFalse(guide.isFinishing());
        // Idling the paused main looper for 800 ms moves the clock past the 750 ms opening window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        guide.findViewById(R.id.layout_cancel).performClick();
        assertTrue(guide.isFinishing());
    }
}
