package com.vivo.vcodeimpl.job.callback;

import android.content.Context;

import com.vivo.vcodeimpl.job.Job;

/**
 * The work of a periodic job.
 */
public interface JobCallback {
    void onJobScheduled(Context context, Job job);

    /**
     * True to leave out this run (the job stays scheduled).
     */
    boolean shouldSkip(Job job);
}
