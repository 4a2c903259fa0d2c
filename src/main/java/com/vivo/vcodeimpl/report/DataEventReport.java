/*
 * Builds the upload body for one DataEvent. getPostData puts the module's meta on a
 * PostEventDataDto, adds exactly one PostEvent, and serializes the DTO to UTF-8 JSON. Status and
 * reason come from the ReportTask fields through fillEvent, so they must be set before the body is
 * built.
 */
package com.vivo.vcodeimpl.report;

import android.text.TextUtils;

import com.vivo.vcode.bean.DataEvent;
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
 * DataEvent 上报
 *
 */
public class DataEventReport extends ReportTask {
    /**
     * Source of every event field; a null event makes getPostData throw on its first line.
     */
    private final DataEvent dataEvent;
    public DataEventReport(DataEvent dataEvent) {
        this.dataEvent = dataEvent;
    }

    @Override
    protected byte[] getPostData() throws UnsupportedEncodingException {
        LogUtil.i("_V_VCode/VisualizationReport", "upload data " + dataEvent.getModuleId());
        PostEventDataDto postEventDataDto = new PostEventDataDto();
        EventMetaHelper.fillMeta(postEventDataDto, dataEvent.getModuleId(),
                EventMetaHelper.getModuleMeta(dataEvent.getModuleId()));
        List<PostEvent> events = new ArrayList<>();

        Map<String, String> params = dataEvent.getParams();
        PostEvent postEvent = new PostEventDataDto.PostEvent();

        // Network subtype and main SIM are read from the tracker context when the body is built,
        // not when the event was recorded.
        postEvent.setNo(String.valueOf(NetworkUtils.getNetWorkSubType(TrackerConfigImpl.getInstance().getContext())));
        postEvent.setEventId(dataEvent.getEventId());
        postEvent.setMs(DeviceUtil.getMainSim(TrackerConfigImpl.getInstance().getContext()));
        postEvent.setType(EventMetaHelper.getEventType(dataEvent.getEventId()));
        // A null or empty params map becomes a null params field, because mapToJson returns null
        // for it.
        postEvent.setParams(MapUtils.mapToJson(params));
        // No duration is set here, unlike SingleEventReport; the start time is sent as its decimal
        // string, e.g. 1234 becomes "1234".
        postEvent.setTo(String.valueOf(dataEvent.getStartTime()));
        postEvent.setRid(dataEvent.getRid());
        // Stamps the status and reason held by ReportTask; if setStatus was never called, the
        // status is sent as "0".
        fillEvent(postEvent);
        events.add(postEvent);

        postEventDataDto.setEvents(events);
        String data = FastJsonUtils.toJsonString(postEventDataDto);
        LogUtil.d("_V_VCode/VisualizationReport", "upload data list: " + data);
        // A null or empty JSON string gives a null body rather than an empty byte array.
        if (!TextUtils.isEmpty(data)) {
            return data.getBytes("UTF-8");  //NOSONAR
        }
        return null;
    }
}
