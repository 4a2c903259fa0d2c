package com.vivo.musicwidgetmix.utils;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import org.junit.Test;

public class BeatDetectorTest {
    private static short[] frame(int size, short value) {
        short[] samples = new short[size];
        Arrays.fill(samples, value);
        return samples;
    }

    @Test
    public void loudFrameAfterQuietHistoryIsABeatAndSteadyLevelIsNot() {
        BeatDetector detector = new BeatDetector(64);
        for (int i = 0; i < 30; i++) {
            detector.detect(frame(64, (short) 1000));
        }
        assertEquals(0, detector.detect(frame(64, (short) 1000)));
        assertEquals(1, detector.detect(frame(64, (short) 20000)));
        assertEquals(0, detector.detect(null));
    }
}
