/*
 * Reports a status for an earlier request identified by rid. The body is a PostEventDataDto
 * holding one PostEvent with only rid, status and reason. Unlike the event reports, it carries no
 * module meta and no event fields.
 */
package com.vivo.vcodeimpl.report;

import android.text.TextUtils;

import com.vivo.vcodecommon.FastJsonUtils;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.net.PostEventDataDto;
import com.vivo.vcodeimpl.net.PostEventDataDto.PostEvent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * StatusReport 上报
 *
 */
public class StatusReport extends ReportTask {
    private final String rid;

    /**
     * Status and reason go through the base setters so that fillEvent can copy them onto the event
     * in getPostData.
     */
    public StatusReport(String rid, int status, String reason) {
        this.rid = rid;
        setStatus(status);
        setReason(reason);
    }

    @Override
    protected byte[] getPostData() throws UnsupportedEncodingException {
        LogUtil.i("_V_VCode/VisualizationReport", "upload status " + rid);
        PostEventDataDto postEventDataDto = new PostEventDataDto();
        List<PostEvent> events = new ArrayList<>();

        PostEvent postEvent = new PostEventDataDto.PostEvent();
        postEvent.setRid(rid);
        // Without this call the event would carry only the rid.
        fillEvent(postEvent);
        events.add(postEvent);

        postEventDataDto.setEvents(events);
        String data = FastJsonUtils.toJsonString(postEventDataDto);
        LogUtil.d("_V_VCode/VisualizationReport", "upload status list: " + data);
        // Null or empty JSON gives a null body.
        if (!TextUtils.isEmpty(data)) {
            return data.getBytes("UTF-8");  //NOSONAR
        }
        return null;
    }
}
