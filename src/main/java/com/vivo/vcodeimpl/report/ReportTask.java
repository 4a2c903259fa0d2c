/*
 * Base for the upload tasks. It holds a status code and a reason, which subclasses copy onto their
 * PostEvent through fillEvent. Calling execute runs the inherited doRequest on NetworkExecutor.
 */
package com.vivo.vcodeimpl.report;

import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcode.visualization.VisualizationReport;
import com.vivo.vcodecommon.io.IoUtil;
import com.vivo.vcodeimpl.net.NetworkExecutor;
import com.vivo.vcodeimpl.net.PostEventDataDto.PostEvent;

/**
 * 上报任务基类
 *
 */
public abstract class ReportTask extends VisualizationReport {
    /**
     * Stays 0 until setStatus is called; fillEvent sends it as a string.
     */
    private int status;
    private String reason;

    public void setStatus(int status) {
        this.status = status;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    protected void fillEvent(PostEvent event) {
        // A null event is ignored and nothing is stamped.
        if (event != null) {
            event.setStatus(String.valueOf(this.status));
            event.setReason(reason);
        }
    }

    /**
     * Returns without waiting: doRequest runs on NetworkExecutor, not on the caller's thread.
     */
    public void execute() {
        NetworkExecutor.execute(new Runnable() {
            @Override
            public void run() {
                doRequest();
            }
        });
    }

    @Override
    protected void closeQuietly(AutoCloseable closeable) {
        IoUtil.closeQuietly(closeable);
    }

    @Override
    public boolean isLogSensitiveTestMode() {
        return TestUtil.isLogSensitiveTestMode();
    }
}
