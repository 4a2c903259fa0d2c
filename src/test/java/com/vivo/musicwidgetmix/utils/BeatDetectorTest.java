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
        // Frames of 64 samples, matching the size given to the detector.
        BeatDetector detector = new BeatDetector(64);
        // 30 steady frames fill the history at level 1000.
        for (int i = 0; i < 30; i++) {
            detector.detect(frame(64, (short) 1000));
        }
        assertEquals(0, detector.detect(frame(64, (short) 1000)));
        // A frame 20 times the history level is a beat.
        assertEquals(1, detector.detect(frame(64, (short) 20000)));
        // null gives no beat instead of throwing.
        assertEquals(0, detector.detect(null));
    }

    /** A Visualizer waveform (8-bit unsigned, 128 is silence) of one 16-bit value repeated. */
    private static byte[] pcm(int frames, short value) {
        byte[] bytes = new byte[frames];
        for (int i = 0; i < frames; i++) {
            // Only the high byte survives, offset by 128: 16384 >> 8 = 64, byte 192.
            bytes[i] = (byte) (128 + (value >> 8));
        }
        return bytes;
    }

    /**
     * The service's loudness: the waveform scaled by the volume, mapped onto 0..100 and smoothed by
     * ValueSmoother, which moves 65% of the way to each new level.
     */
    @Test
    public void loudnessLevelIsSmoothedTowardsEachNewFrame() {
        // The smoothing keeps its level across calls, so 20 silent frames first bring it to 0.
        for (int i = 0; i < 20; i++) {
            DeviceSettingsUtils.computeLevelIndex(DeviceSettingsUtils.pcmBytesToScaledShorts(pcm(64, (short) 0), 1f));
        }
        assertEquals(0, DeviceSettingsUtils.computeLevelIndex(
                DeviceSettingsUtils.pcmBytesToScaledShorts(pcm(64, (short) 0), 1f)));
        // half of full scale: 10 + 60 * log10(0.5) = -8.06 dB, level index 96
        short[] loud = DeviceSettingsUtils.pcmBytesToScaledShorts(pcm(64, (short) 16384), 1f);
        // 65% of the way from 0 to 96 is 62; then 62 + 0.65 * (96 - 62) = 84.
        assertEquals(62, DeviceSettingsUtils.computeLevelIndex(loud));
        assertEquals(84, DeviceSettingsUtils.computeLevelIndex(loud));
        // the volume divides the samples: a quarter of full scale is -26.1 dB, level index 71
        short[] halfVolume = DeviceSettingsUtils.pcmBytesToScaledShorts(pcm(64, (short) 16384), 2f);
        // 84 + 0.65 * (71 - 84) = 75.55, kept as 75.
        assertEquals(75, DeviceSettingsUtils.computeLevelIndex(halfVolume));
    }
}
