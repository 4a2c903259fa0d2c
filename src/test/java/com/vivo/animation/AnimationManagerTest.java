/*
 * Drives one keyed animation of ViewProperties.floatValue forward and back on Robolectric's paused
 * main looper. It checks the frames recorded, the end callbacks and the property's final value. A
 * second test checks that a property whose value type has no evaluator is refused as soon as
 * animateTo is called. Each test ends with AnimationManager.clearAll so keyed animations do not
 * carry over into the next test.
 */
package com.vivo.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Property;
import android.view.animation.LinearInterpolator;

import com.vivo.animation.property2.ViewProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The double-widget popup's spread and retract: one animation per key drives
 * ViewProperties.floatValue frame by frame and keeps its listeners for the next run.
 */
@RunWith(RobolectricTestRunner.class)
public class AnimationManagerTest {

    @Test
    public void spreadThenRetractRunsTheValueThereAndBack() {
        // The property is set with a null target, so its value is shared across the test; starting
        // at 0 makes the first run go from 0 to 1.
        ViewProperties.floatValue.set(null, 0f);
        final List<Float> values = new ArrayList<>();
        // A one-element array lets the lambda count end callbacks; the retract must bring the
        // count to 2.
        final int[] ends = {0};
        Float key = 0.5f;
        // withClearListeners(false) keeps the update and end listeners after this run, which lets
        // the retract below record values without registering them again.
        AnimationManager.getOrCreateAnimation(key)
                .animateTo(ViewProperties.floatValue, 1.0f, 350L)
                .withInterpolator(new LinearInterpolator())
                .setDuration(ViewProperties.floatValue, 350L)
                .withUpdateListener(ViewProperties.floatValue, (target, sequence) -> values.add((Float) sequence.getCurrentValue()))
                .withEndListener(ViewProperties.floatValue, target -> ends[0]++)
                .withClearListeners(false)
                .start();
        // Idling 500 ms covers the 350 ms run; with a linear interpolator each frame must be no
        // lower than the one before, and the last must be exactly 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertEquals(1, ends[0]);
        assertTrue("frames " + values.size(), values.size() > 10);
        for (int i = 1; i < values.size(); i++) {
            assertTrue(values.get(i) >= values.get(i - 1));
        }
        assertEquals(1f, values.get(values.size() - 1), 0f);
        assertEquals(1f, (Float) ViewProperties.floatValue.get(null), 0f);

        // The retract reuses the animation of the same key and its listeners.
        values.clear();
        // The same key returns the same animation, so its first recorded value is 1, where the
        // spread stopped; the 100 ms delay plus 350 ms fits in the 600 ms idled below.
        AnimationManager.getOrCreateAnimation(key)
                .animateTo(ViewProperties.floatValue, 0.0f, 350L)
                .setStartDelay(100L)
                .start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(2, ends[0]);
        assertEquals(1f, values.get(0), 0f);
        assertEquals(0f, values.get(values.size() - 1), 0f);
        assertEquals(0f, (Float) ViewProperties.floatValue.get(null), 0f);
        AnimationManager.clearAll();
    }

    @Test
    public void aValueOfAnUnknownTypeWithoutAnEvaluatorIsRefused() {
        // String has no built-in evaluator and none is supplied, so animateTo on this property
        // must throw IllegalArgumentException.
        Property<Object, String> label = new Property<Object, String>(String.class, "label") {
            @Override
            public String get(Object target) {
                return "start";
            }

            @Override
            public void set(Object target, String value) {
            }
        };
        assertThrows(IllegalArgumentException.class,
                () -> AnimationManager.getOrCreateAnimation("label").animateTo(label, "end", 100L));
        AnimationManager.clearAll();
    }
}
