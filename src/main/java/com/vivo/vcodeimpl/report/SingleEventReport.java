/*
 * Builds the upload body for one SingleEvent. The module meta goes on a PostEventDataDto, the
 * event becomes its only PostEvent, and the result is serialized to UTF-8 JSON. Unlike the data
 * and trace reports, it also sends the event's duration. Status and reason are copied from the
 * ReportTask fields by fillEvent.
 */
package com.vivo.vcodeimpl.report;

import android.text.TextUtils;

import com.vivo.vcode.bean.SingleEvent;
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
 * 单一事件的上报
 *
 */
public class SingleEventReport extends ReportTask {
    /**
     * Source of every event field; a null event makes getPostData throw on its first line.
     */
    private final SingleEvent singleEvent;

    /**
     * 构造方法，由上报内容初始化task
     *
     * @param singleEvent 上报内容
     */
    public SingleEventReport(SingleEvent singleEvent) {
        this.singleEvent =singleEvent;
    }

    @Override
    protected byte[] getPostData() throws UnsupportedEncodingException {
        LogUtil.i("_V_VCode/VisualizationReport", "upload single " + singleEvent.getModuleId());
        PostEventDataDto postEventDataDto = new PostEventDataDto();
        EventMetaHelper.fillMeta(postEventDataDto, singleEvent.getModuleId(),
                EventMetaHelper.getModuleMeta(singleEvent.getModuleId()));
        List<PostEvent> events = new ArrayList<>();

        Map<String, String> params = singleEvent.getParams();
        PostEvent postEvent = new PostEventDataDto.PostEvent();

        // Network subtype and main SIM come from the tracker context at the moment the body is
        // built.
        postEvent.setNo(String.valueOf(NetworkUtils.getNetWorkSubType(TrackerConfigImpl.getInstance().getContext())));
        postEvent.setEventId(singleEvent.getEventId());
        // Duration is sent only by this report type.
        postEvent.setDuration(singleEvent.getDuration());
        postEvent.setMs(DeviceUtil.getMainSim(TrackerConfigImpl.getInstance().getContext()));
        postEvent.setType(EventMetaHelper.getEventType(singleEvent.getEventId()));
        // An empty or null params map leaves the params field null, since mapToJson returns null
        // for it.
        postEvent.setParams(MapUtils.mapToJson(params));
        // Start time is sent as its decimal string, e.g. 1234 becomes "1234".
        postEvent.setTo(String.valueOf(singleEvent.getStartTime()));
        postEvent.setRid(singleEvent.getRid());
        // Called after all event fields are set, so the ReportTask status and reason are stamped
        // onto the finished event.
        fillEvent(postEvent);
        events.add(postEvent);

        postEventDataDto.setEvents(events);
        String data = FastJsonUtils.toJsonString(postEventDataDto);
        LogUtil.d("_V_VCode/VisualizationReport", "upload single list: " + data);
        // Null or empty JSON gives a null body instead of an empty array.
        if (!TextUtils.isEmpty(data)) {
            return data.getBytes("UTF-8");  //NOSONAR
        }
        return null;
    }
}
