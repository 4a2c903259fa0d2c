/*
 * Builds the POST body that uploads a batch of stored event records for one module. The request
 * first calls `getPostData`, which calls `doRequest`. For each record, `doRequest` parses its JSON
 * content into a `SingleEvent`, replaces params with corrected ones when offered, and fills a
 * `PostEvent` from both objects. It then serialises the whole DTO with FastJson and sends it as
 * UTF-8. `getConfig` targets the configured upload URL, compressed and secure, and encrypted only
 * on oversea builds.
 */
package com.vivo.vcodeimpl.upload;

import android.text.TextUtils;

import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.FastJsonUtils;
import com.vivo.vcodecommon.JsonUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.config.ConfigChecker;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.db.entity.EventRecord;
import com.vivo.vcodeimpl.db.interf.VersionInfo;
import com.vivo.vcodeimpl.event.quality.QualityManager;
import com.vivo.vcodeimpl.http.BaseHttpRequest;
import com.vivo.vcodeimpl.http.JsonResponseParser;
import com.vivo.vcodeimpl.http.ResponseListener;
import com.vivo.vcodeimpl.http.ResponseParser;
import com.vivo.vcodeimpl.http.UrlConfig;
import com.vivo.vcodeimpl.net.PostEventDataDto;
import com.vivo.vcodeimpl.util.EventMetaHelper;
import com.vivo.vcodeimpl.util.EventParamHelper;
import com.vivo.vcodeimpl.util.MapUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UploadEventTask extends BaseHttpRequest<JSONObject> {
    private static final String TAG = RuleUtil.genTag(UploadEventTask.class);

    /**
     * Records sent in this request, and the output event list keeps their order.
     */
    private List<EventRecord> events;

    private String appId;

    private VersionInfo versionInfo;

    UploadEventTask(String moduleId, ResponseListener<JSONObject> responseListener,
                    List<EventRecord> events, String appId, VersionInfo versionInfo) {
        super(moduleId, null, responseListener);
        this.events = events;
        this.appId = appId;
        this.versionInfo = versionInfo;
    }

    @Override
    protected UrlConfig getConfig() {
        boolean oversea = SystemUtil.isOversea();

        return new UrlConfig.Builder()
                .setApiName("application/octet-stream")
                .setFullUrl(ConfigManager.getInstance().getUploadUrl())
                .setEncrypted(oversea)
                .setCompressed(true)
                .setSecure(true)
                .build();
    }

    @Override
    protected byte[] getPostData() throws UnsupportedEncodingException {
        // An empty serialised body yields null instead of a zero-length byte array.
        String body = doRequest();
        if (!TextUtils.isEmpty(body))
            return body.getBytes("UTF-8");
        else
            return null;
    }

    private String doRequest() {
        LogUtil.i(TAG, "upload single " + moduleId);

        PostEventDataDto dto = new PostEventDataDto();

        EventMetaHelper.fillDtoInfo(dto, moduleId, versionInfo);

        List<PostEventDataDto.PostEvent> eventList = new ArrayList<PostEventDataDto.PostEvent>();

        for (int i = 0; i < events.size(); i++) {
            EventRecord event = events.get(i);
            // 获取event的详细信息
            SingleEvent se = JsonUtil.fromJson(event.getContent(), SingleEvent.class);

            // 丢弃解析异常用例并记录
            if (se == null) {
                // A record whose content fails to parse is reported as discarded with code 100 and
                // skipped; the batch is still sent even if every record is dropped, with an empty
                // event list.
                QualityManager.getInstance().onDiscardWithDetail(moduleId,
                        100, event.getEventId());
                continue;
            }

            Map eventParams = se.getParams();
            Map<String, String> correctParams = EventParamHelper.checkParams(se.getModuleId(),
                    se.getEventId(), eventParams);

            // A null result from `checkParams` keeps the event's original params.
            if (correctParams != null) {
                eventParams = correctParams;
            }

            PostEventDataDto.PostEvent eventItem = new PostEventDataDto.PostEvent();

            EventMetaHelper.fillEventInfo(eventItem, moduleId, se.getEventId());

            // Record-level fields (no, rid, ms, event time) come from the stored `EventRecord`,
            // while id, duration, params and start time come from the parsed `SingleEvent`.
            eventItem.setNo(event.getNo());
            eventItem.setEventId(se.getEventId());
            eventItem.setRid(event.getRid());
            eventItem.setDuration(se.getDuration());

            eventItem.setMs(event.getMs());
            eventItem.setType(EventMetaHelper.getEventType(se.getEventId()));

            eventItem.setParams(MapUtils.mapToJson(eventParams));
            eventItem.setSct(ConfigChecker.getSct(moduleId, se.getEventId()));
            eventItem.setSt(String.valueOf(se.getStartTime()));
            eventItem.setTo(String.valueOf(event.getEventTime()));
            eventList.add(eventItem);
        }

        dto.setEvents(eventList);
        String jsonString = FastJsonUtils.toJsonString(dto);

        // Only logs a copy of the body in sensitive-log test mode; the returned body is unchanged.
        if (TestUtil.isLogSensitiveTestMode()) {
            uploadInChunks(new String(jsonString), 3800);
        }

        return jsonString;
    }

    /**
     * Only logs and uploads nothing. Example with 8000 chars and length 3800: 8000 / 3800 = 2 with
     * remainder 400, so 3 slices: [0,3800), [3800,7600) and [7600,8000). Input no longer than
     * `length` is logged whole.
     */
    public static void uploadInChunks(String jsonString, int length) {
        String jsonStringShard = "";
        if (jsonString.length() <= length) {
            LogUtil.d(TAG, "upload single list: " + jsonString);
            return;
        }
        // 分割
        int size = jsonString.length() / length;
        if (jsonString.length() % length != 0) {
            size += 1;
        }

        for (int index = 0; index < size; index++) {
            jsonStringShard = sliceString(jsonString, index * length, (index + 1) * length);
            LogUtil.d(TAG, "upload single list: " + jsonStringShard);
        }
    }

    public static String sliceString(String source, int start, int end) {
        // 如果起始位置大于整个长度，则返回Null
        if (start > source.length()) {
            return null;
        }
        // 如果end的长度大于整个长度则截取至整个长度
        if (end > source.length()) {
            return source.substring(start, source.length());
        } else {
            return source.substring(start, end);
        }

    }

    @Override
    protected ResponseParser<JSONObject> getParser() {
        // The server reply is parsed into a `JSONObject` for the response listener.
        return new JsonResponseParser();
    }

    @Override
    protected int getRequestType() {
        return 2;
    }
}
