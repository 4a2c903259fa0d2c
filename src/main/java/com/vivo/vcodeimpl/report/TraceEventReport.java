/*
 * Builds the upload body for one TraceEvent. The module meta goes on a PostEventDataDto, the event
 * becomes its only PostEvent, and the result is serialized to UTF-8 JSON. Besides the usual
 * fields, it sends the event's pierce params as preParams. It sets no duration, and status and
 * reason come from ReportTask through fillEvent.
 */
package com.vivo.vcodeimpl.report;

import android.text.TextUtils;

import com.vivo.vcode.bean.TraceEvent;
import com.vivo.vcodecommon.DeviceUtil;
import com.vivo.vcodecommon.FastJsonUtils;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodecommon.net.NetworkUtils;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.net.PostEventDataDto;
import com.vivo.vcodeimpl.net.PostEventDataDto.PostEvent;
import com.vivo.vcodeimpl.util.EventMetaHelper;
import com.vivo.vcodeimpl.util.MapUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 跟踪事件的上报
 *
 */
public class TraceEventReport extends ReportTask {
    /**
     * Source of every event field; a null event makes getPostData throw on its first line.
     */
    private final TraceEvent traceEvent;

    /**
     * 构造方法，由上报内容初始化task
     *
     * @param traceEvent 事件模型
     */
    public TraceEventReport(TraceEvent traceEvent) {
        this.traceEvent = traceEvent;
    }

    @Override
    protected byte[] getPostData() throws UnsupportedEncodingException {
        LogUtil.i("_V_VCode/VisualizationReport", "upload data " + traceEvent.getModuleId());
        PostEventDataDto postEventDataDto = new PostEventDataDto();
        EventMetaHelper.fillMeta(postEventDataDto, traceEvent.getModuleId(),
                EventMetaHelper.getModuleMeta(traceEvent.getModuleId()));
        List<PostEvent> events = new ArrayList<>();

        Map<String, String> params = traceEvent.getParams();
        PostEvent postEvent = new PostEventDataDto.PostEvent();

        postEvent.setEventId(traceEvent.getEventId());
        postEvent.setType(EventMetaHelper.getEventType(traceEvent.getEventId()));
        // Network subtype and main SIM are read from the tracker context when the body is built.
        postEvent.setNo(String.valueOf(NetworkUtils.getNetWorkSubType(TrackerConfigImpl.getInstance().getContext())));
        postEvent.setMs(DeviceUtil.getMainSim(TrackerConfigImpl.getInstance().getContext()));
        // For params and pierce params alike, an empty or null map gives a null field.
        postEvent.setParams(MapUtils.mapToJson(params));
        // Pierce params are serialized separately from params into preParams.
        postEvent.setPreParams(MapUtils.mapToJson(traceEvent.getPierceParams()));
        postEvent.setTo(String.valueOf(traceEvent.getStartTime()));
        postEvent.setRid(traceEvent.getRid());

        // Stamps the ReportTask status and reason after all event fields are set.
        fillEvent(postEvent);
        events.add(postEvent);

        postEventDataDto.setEvents(events);
        String data = FastJsonUtils.toJsonString(postEventDataDto);
        LogUtil.d("_V_VCode/VisualizationReport", "upload single list: " + data);
        // Null or empty JSON gives a null body.
        if (!TextUtils.isEmpty(data)) {
            return data.getBytes("UTF-8");  //NOSONAR
        }
        return null;
    }
}
