package com.vivo.musicwidgetmix.utils;

/**
 * Flags energy peaks in consecutive audio frames by comparing each frame's energy with a rolling
 * history of the last 30 frame energies. That history is the only state kept between calls, so
 * each result depends on the frames fed before it.
 */
public class BeatDetector {
    private double[] energyHistory;
    private double thresholdOffset;
    private double varianceScale;
    private int frameSize;

    public BeatDetector(int frameSize) {
        this.frameSize = frameSize;
        this.energyHistory = new double[30];

        for(int index = 0; index < 30; ++index) {
            this.energyHistory[index] = 0.0D;
        }

        // With frameSize 1024, varianceScale is about -0.000488 and thresholdOffset about 1.0488,
        // so the threshold multiplier is 1 + (100 - variance) * 0.5 / frameSize.
        this.varianceScale = -0.5D / (double)this.frameSize;
        this.thresholdOffset = 1.0D - this.varianceScale * 100.0D;
    }

    // returns 1 when the frame energy is above the adaptive threshold of the recent history
    public int detect(short[] samples) {
        if (samples == null) {
            return 0;
        }

        double energy = 0.0D;
        // Reads exactly frameSize samples, so the array must hold at least that many; each
        // normalized square is at most 1.
        for(int index = 0; index < this.frameSize; ++index) {
            double normalized = (double)samples[index] / 32768.0D;
            energy += normalized * normalized;
        }

        // The new energy joins the history before averaging; from the all-zero start, the first
        // non-silent frame faces an average of 1/30 of itself and reports a beat.
        this.pushEnergy(energy);
        double average = this.averageEnergy();
        double variance = this.computeVariance(average);
        if (this.exceedsThreshold(energy, variance, average)) {
            return 1;
        }
        return 0;
    }

    private void pushEnergy(double energy) {
        for(int index = 29; index > 0; --index) {
            double[] history = this.energyHistory;
            history[index] = history[index - 1];
        }

        this.energyHistory[0] = energy;
    }

    private double averageEnergy() {
        double sum = 0.0D;

        for(int index = 0; index < 30; ++index) {
            sum += this.energyHistory[index];
        }

        return sum / 30.0D;
    }

    private double computeVariance(double average) {
        double sum = 0.0D;

        for(int index = 0; index < 30; ++index) {
            double difference = average - this.energyHistory[index];
            sum += difference * difference;
        }

        return sum / 30.0D;
    }

    private boolean exceedsThreshold(double energy, double variance, double average) {
        return energy > (this.varianceScale * variance + this.thresholdOffset) * average;
    }
}
