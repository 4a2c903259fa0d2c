/*
 * Tests the lyric views. Each lyric layout inflates a LyricListView whose vertical fading edge
 * comes from the layout's attributes. LyricAdapter fills each row with its line text, uses a
 * placeholder for an empty line, and tags each row with its position.
 */
package com.vivo.musicwidgetmix.lrc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vivo.musicwidgetmix.R;
import com.vivo.musicwidgetmix.utils.DisplayUtils;

import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LyricListViewTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Inflates into a FrameLayout parent so the layout's params and attributes apply, then finds
     * the list by R.id.lv_lyric; each layout must therefore contain that id.
     */
    private LyricListView inflate(int layout) {
        FrameLayout parent = new FrameLayout(context);
        LayoutInflater.from(context).inflate(layout, parent, true);
        return parent.findViewById(R.id.lv_lyric);
    }

    @Test
    public void eachLyricLayoutSetsTheListsFadingEdgeThroughItsAttrs() {
        LyricListView card = inflate(R.layout.view_lyric);
        assertTrue(card.isVerticalFadingEdgeEnabled());
        // Compared in pixels through DisplayUtils.dp2px, so the check holds on any screen density.
        assertEquals(DisplayUtils.dp2px(125.0F), card.getVerticalFadingEdgeLength());

        LyricListView land = inflate(R.layout.view_lyric_land);
        assertTrue(land.isVerticalFadingEdgeEnabled());
        assertEquals(DisplayUtils.dp2px(65.0F), land.getVerticalFadingEdgeLength());

        // The flip layout turns the fading edge off altogether.
        assertFalse(inflate(R.layout.view_lyric_flip).isVerticalFadingEdgeEnabled());
    }

    @Test
    public void rowsShowTheirLineTextAPlaceholderForAnEmptyLineAndTheirPosition() {
        LyricAdapter adapter = new LyricAdapter(context,
                Arrays.asList(new LyricLine(1000, "first"), new LyricLine(3000, "")), false);
        FrameLayout parent = new FrameLayout(context);
        View first = adapter.getView(0, null, parent);
        View second = adapter.getView(1, null, parent);
        assertEquals("first", ((TextView) first.findViewById(R.id.lyric_text)).getText().toString());
        // An empty line's text ("") is replaced by the placeholder rather than showing a blank
        // row.
        assertEquals("··· ···", ((TextView) second.findViewById(R.id.lyric_text)).getText().toString());
        // The row's tag is its adapter position, here 1 for the second row.
        assertEquals(1, second.getTag());
    }
}
