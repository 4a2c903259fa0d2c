package com.vivo.vcodeimpl.event.quality;

import com.vivo.vcodeimpl.core.QualityJobListener;
import com.vivo.vcodeimpl.job.Job;

/**
 * While the device saves power, the earlier days' quality files are reported only by a job that
 * runs every four hours and sends them while charging.
 */
public class PowerSaveQualityStrategy implements QualityManager.QualityStrategy {
    /**
     * 4 * 60 * 60 * 1000 = 14400000 ms. The L keeps the product a long.
     */
    private static final long INTERVAL_MS = 4 * 60 * 60 * 1000L;
    private final Job job = new Job("quality", INTERVAL_MS, new QualityJobListener("power_save"));

    @Override
    public void start() {
        job.start();
    }

    @Override
    public void onAnotherDay2(String date) {
        // the job reports the new earlier day at its next charging run
    }

    @Override
    public void stop() {
        // After cancel nothing reports the earlier days' files until start runs again.
        job.cancel();
    }
}
