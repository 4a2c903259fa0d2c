/*
 * Puts a 30-item RecyclerView inside a vertical NestedScrollLayout3 and feeds hand-built touch
 * events straight to the layout. A drag downward while the list is at its top cannot scroll the
 * list, so the layout moves the list by translation, reports the offset to its listener and
 * springs it back once the finger lifts. A drag upward scrolls the list instead and reports no
 * offset. The listener's callbacks are gathered in offsets and scrolledBy so that the tests can
 * check both paths.
 */
package com.vivo.springkit.nestedScroll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * A NestedScrollLayout3 around a list: a drag the list cannot take (down at its top) moves the list
 * by half the drag, and letting go springs it back.
 */
@RunWith(RobolectricTestRunner.class)
public class NestedScrollLayout3Test {
    /**
     * Built anew for each test in setUp.
     */
    private NestedScrollLayout3 layout;
    private RecyclerView list;
    /**
     * Every value that onOffsetChanged reports, in order; the last one is the current offset.
     */
    private final List<Float> offsets = new ArrayList<>();
    /**
     * The sum of vertical scroll deltas, where a positive sum means the content moved up.
     */
    private int scrolledBy;
    /**
     * Shared by drag() and touch() so that every event carries the same down time and belongs to
     * one gesture.
     */
    private long downTime;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // 30 rows of 100 px make 3000 px of content, more than fits on the screen, so the list can
        // scroll up from its top.
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView item = new TextView(parent.getContext());
                item.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(item) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("song " + position);
            }

            @Override
            public int getItemCount() {
                return 30;
            }
        });
        // Null attributes give the layout its default settings.
        layout = new NestedScrollLayout3(activity, null);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Called by hand because the layout is built in code; inflation from XML would otherwise
        // be what calls it.
        layout.onFinishInflate();
        // A 500 px limit on the pull, well above the roughly 100 px that the test drags the list.
        layout.setUserMaxPullDownDistance(500);
        layout.setNestedListener(new ScrollListener() {
            @Override
            public void onScrollChanged(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                scrolledBy += scrollY - oldScrollY;
            }

            @Override
            public void onOffsetChanged(float offset) {
                offsets.add(offset);
            }
        });
        // The layout must be attached and laid out before touches reach it; the idle below runs
        // that layout pass.
        activity.setContentView(layout);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Drags from y 200 by dy in steps of 10 px, 50 ms apart (too slow to fling).
     */
    private void drag(int dy) {
        // A new down time starts a new gesture for every drag.
        downTime = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, 200);
        // A drag of 200 gives 20 moves, ending at y 400; a drag of -200 ends at y 0. Any remainder
        // under 10 px is dropped.
        int steps = Math.abs(dy) / 10;
        for (int i = 1; i <= steps; i++) {
            // 50 ms between 10 px moves is about 200 px/s, slow enough that letting go does not
            // fling.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            touch(MotionEvent.ACTION_MOVE, 200 + Integer.signum(dy) * 10 * i);
        }
    }

    private void touch(int action, float y) {
        // x stays at 100 and meta state at 0; only y and the action change.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 100, y, 0);
        layout.dispatchTouchEvent(event);
        // Events are recycled once the layout has handled them.
        event.recycle();
    }

    @Test
    public void pullingDownAtTheTopOverScrollsAndSpringsBack() {
        drag(200);
        // The translation of the list is the overscroll itself.
        float pulled = list.getTranslationY();
        // Half of what the list could not take; the first touch slop of the drag moves nothing.
        assertTrue("pulled " + pulled, pulled > 80 && pulled <= 100);
        // The listener's last offset must match the translation exactly.
        assertEquals(pulled, offsets.get(offsets.size() - 1), 0f);
        // No scroll at all happens: the drag went into overscroll only.
        assertEquals(0, scrolledBy);

        // Letting go at y 400, the last point of the drag, so the up adds no movement.
        touch(MotionEvent.ACTION_UP, 400);
        // Half a second is enough for the spring to bring the list back to rest.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0f, list.getTranslationY(), 0f);
        assertEquals(0f, offsets.get(offsets.size() - 1), 0f);
    }

    @Test
    public void draggingUpScrollsTheListInstead() {
        // Dragging upward from y 200 to y 0.
        drag(-200);
        assertEquals(0f, list.getTranslationY(), 0f);
        // More than 150 of the 200 px reach the list; the touch slop takes the rest.
        assertTrue("scrolled " + scrolledBy, scrolledBy > 150);
        // No offset is reported for a drag that the list can take.
        assertTrue(offsets.isEmpty());
    }
}
