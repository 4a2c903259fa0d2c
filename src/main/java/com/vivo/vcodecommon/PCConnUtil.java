/*
 * Sends event status reports to an attached PC tool, but only while the system property
 * "log.tag.vcode_tool" reads "1"; otherwise every method returns at once. The per-event methods
 * check their input and give the caller's event a generated rid when it has none. They then build
 * the matching report, set its reason and status, and execute it. onSuccess turns a list of stored
 * entities into one status report per rid.
 */
package com.vivo.vcodecommon;

import android.text.TextUtils;

import com.vivo.vcode.bean.DataEvent;
import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.bean.TraceEvent;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.db.interf.BaseDbEntity;
import com.vivo.vcodeimpl.report.DataEventReport;
import com.vivo.vcodeimpl.report.SingleEventReport;
import com.vivo.vcodeimpl.report.StatusReport;
import com.vivo.vcodeimpl.report.TraceEventReport;
import com.vivo.vcodeimpl.util.CollectionUtil;
import com.vivo.vcodeimpl.util.EventMetaHelper;

import java.util.List;

public class PCConnUtil {

    private static final String TAG = RuleUtil.genTag(PCConnUtil.class);

    /**
     * Reads the property on every call with no caching, so turning the tool link on or off takes
     * effect immediately.
     */
    public static boolean isConnection() {
        String systemProperties = SystemUtil.getSystemProperties("log.tag.vcode_tool", "0");
        return "1".equals(systemProperties);
    }

    public static void singleReport(SingleEvent single, int status, String reason) {
        if (!isConnection()) {
            return;
        }
        if (single == null) {
            LogUtil.w(TAG, "The single can not be null");
            return;
        }
        // The rid is written into the caller's own event, so the caller sees the new rid after
        // this returns.
        if (TextUtils.isEmpty(single.getRid())) {
            single.setRid(EventMetaHelper.generateRid());
        }
        // Reason and status are set before execute so the report carries them.
        SingleEventReport report = new SingleEventReport(single);
        report.setReason(reason);
        report.setStatus(status);
        report.execute();
    }

    /**
     * Sends only the rid, status and reason. A null or empty rid is logged and dropped.
     */
    public static void eventReport(String rid, int status, String reason) {
        if (!isConnection()) {
            return;
        }
        if (TextUtils.isEmpty(rid)) {
            LogUtil.w(TAG, "The single can not be null");
            return;
        }
        StatusReport report = new StatusReport(rid, status, reason);
        report.execute();
    }

    public static void traceReport(TraceEvent trace, int status, String reason) {
        if (!isConnection()) {
            return;
        }
        if (trace == null) {
            LogUtil.w(TAG, "The trace can not be null");
            return;
        }
        if (TextUtils.isEmpty(trace.getRid())) {
            trace.setRid(EventMetaHelper.generateRid());
        }
        TraceEventReport report = new TraceEventReport(trace);
        report.setReason(reason);
        report.setStatus(status);
        report.execute();
    }


    /**
     * Handles data events the same way singleReport handles single events.
     */
    public static void dataReport(DataEvent single, int status, String reason) {
        if (!isConnection()) {
            return;
        }
        if (single == null) {
            LogUtil.w(TAG, "The data can not be null");
            return;
        }
        if (TextUtils.isEmpty(single.getRid())) {
            single.setRid(EventMetaHelper.generateRid());
        }
        DataEventReport report = new DataEventReport(single);
        report.setReason(reason);
        report.setStatus(status);
        report.execute();
    }

    /**
     * Items that are not BaseDbEntity are skipped silently. Each entity produces its own
     * StatusReport with the same status and reason, and an entity with an empty rid is dropped
     * inside eventReport. The connection check runs here once and again on every eventReport call.
     */
    public static void onSuccess(final List metaList, int status, String reason) {
        if (!isConnection()) {
            return;
        }
        if (CollectionUtil.isEmpty(metaList)) {
            return;
        }
        String rid;
        for (Object object : metaList) {
            if (object instanceof BaseDbEntity) {
                rid = ((BaseDbEntity) object).getRid();
                eventReport(rid, status, reason);
            }
        }
    }
}
