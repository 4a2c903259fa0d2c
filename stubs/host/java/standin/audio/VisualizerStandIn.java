package standin.audio;

import android.media.audiofx.Visualizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;

/**
 * Stand-in for the device's audio effect engine behind android.media.audiofx.Visualizer under
 * Robolectric: it reports the capture sizes and the capture rate the platform's visualizer offers
 * (128 to 1024 bytes, 20000 mHz), which Robolectric's own shadow leaves unanswered; the waveform
 * itself comes from the source a test sets, as with ShadowVisualizer. Use with
 * {@code @Config(shadows = VisualizerStandIn.class)}.
 */
@Implements(Visualizer.class)
public class VisualizerStandIn extends ShadowVisualizer {
    private static final int CAPTURE_SIZE_MIN = 128;
    private static final int CAPTURE_SIZE_MAX = 1024;
    private static final int MAX_CAPTURE_RATE = 20000;

    @Implementation
    protected static int[] getCaptureSizeRange() {
        return new int[]{CAPTURE_SIZE_MIN, CAPTURE_SIZE_MAX};
    }

    @Implementation
    protected static int getMaxCaptureRate() {
        return MAX_CAPTURE_RATE;
    }
}
