/*
 * Prepares event parameters before upload. When param checking is on, checkParams prunes keys that
 * are neither in the event's configured list nor in a fixed set of common keys, and reports each
 * removed key to QualityManager. The two addCommonParams overloads add the package name and
 * version for module type 5, a JSON common-status snapshot, and the user tag. The user tag is
 * static shared state, so whatever setUserTag last stored is attached to every later event.
 */
package com.vivo.vcodeimpl.util;

import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.bean.TraceEvent;
import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.PackageUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.core.ModuleRegistry;
import com.vivo.vcodeimpl.event.quality.QualityManager;
import com.vivo.vcodeimpl.status.CommonStatusManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 事件参数的处理类
 *
 */
public class EventParamHelper {
    private static final String TAG = RuleUtil.genTag(EventParamHelper.class);
    /**
     * Keys that pass the check in addition to the event's configured keys when param checking is
     * on.
     */
    private static final String[] commonKeys = new String[]{"_app_package", "_app_version_code",
            "__vcode_fid", "uriId", "uuid", "_vcode_common_status", "_vcode_regular_report", "_user_tag"};

    /**
     * Shared by both addCommonParams overloads; while it is null, no _user_tag entry is added.
     */
    private static String userTag;

    public static void setUserTag(String tag) {
        userTag = tag;
    }

    /**
     * Returns the same params map, pruned in place, only when at least one key was removed. In
     * every other case it returns null: null params, no config, no key list, checking off, or
     * nothing removed. Example: with configured keys [a] and checking on, params {a, b} loses b,
     * reports it, and {a} is returned; params {a} returns null.
     */
    public static Map<String, String> checkParams(String moduleId, String eventId, Map<String, String> params) {
        if (params == null) {
            return null;
        } else {
            Map<String, String> eventKeyMap = null;

            ModuleConfig.EventConfig eventConfig = ConfigManager.getInstance().getEventConfig(moduleId, eventId);

            if (eventConfig == null) {
                LogUtil.d(TAG, "checkParams eventConfig == null");
                return null;
            }

            List<String> paramsKeyList = eventConfig.getParamKeys();

            if (paramsKeyList == null) {
                return null;
            }
            if (eventConfig.isParamCheckEnabled()) {
                paramsKeyList = new ArrayList<>(paramsKeyList);
                for (int i = 0; i < commonKeys.length; i++) {
                    // These keys are appended to a copy of the list that the event config returns,
                    // not to the list object itself.
                    paramsKeyList.add(commonKeys[i]);
                }
                // 过滤params中不在config领域表中的非法键
                List<String> removeKeys = new ArrayList<>();
                // Removing through the iterator edits the caller's map without a
                // ConcurrentModificationException.
                Iterator it = params.keySet().iterator();
                while (it.hasNext()) {
                    String key = (String) it.next();
                    if (!paramsKeyList.contains(key)) {
                        // The reported key starts with the event id, not with the module id.
                        removeKeys.add(buildParamKey(eventId, key));
                        it.remove();
                    }
                }
                if (removeKeys.size() > 0) {
                    if (TestUtil.isLogSensitiveTestMode()) {
                        LogUtil.d(TAG, eventId + " params check delete: " + removeKeys.size());
                    }
                    // All removed keys are sent to QualityManager in one call with code 0.
                    QualityManager.getInstance().onParamFailed(moduleId, 0, removeKeys);
                    return params;
                }
            }

            return eventKeyMap;
        }
    }

    /**
     * 添加不随事件配置而更新的公共参数，如包名、版本号、用户信息等等
     *
     * @param singleEvent 生成的上报对象
     */
    public static void addCommonParams(SingleEvent singleEvent) {
        // Events with an illegal module id are left untouched; their params are not replaced.
        if (!RuleUtil.isLegalModuleId(singleEvent.getModuleId())) {
            return;
        }

        // 获取已有的公参
        Map<String, String> params = singleEvent.getParams();
        // A missing map is replaced by a new one, which is stored back on the event at the end.
        if (params == null) {
            params = new HashMap<>();
        }

        // 特定类型的模块带上包名与版本号
        if (ModuleRegistry.getModuleType(singleEvent.getModuleId()) == 5) {
            // put overwrites any value the caller already gave for these keys.
            params.put("_app_package", TrackerConfigImpl.getInstance().getContext().getPackageName());
            params.put("_app_version_code", String.valueOf(PackageUtil.getAppVersionCode(TrackerConfigImpl.getInstance().getContext())));
        }

        // 公共状态参数
        Map<String, String> map = CommonStatusManager.getInstance().getCommonStatus(singleEvent.getModuleId(),singleEvent.getEventId());
        // Common status is added only when the manager returns a non-empty map, since
        // mapToJsonObject returns null for an empty one.
        if (map != null) {
            JSONObject json = MapUtils.mapToJsonObject(map);
            if (json != null) {
                params.put("_vcode_common_status", json.toString());
            }
        }

        // 用户标签
        String userTag = EventParamHelper.userTag;
        // The static tag was read once into a local, so the null check and the put use the same
        // value.
        if (userTag != null) {
            params.put("_user_tag", userTag);
        }

        // Storing back is required when a new map was created above.
        singleEvent.setParams(params);
    }

    /**
     * 添加不随事件配置而更新的公共参数，如包名、版本号、用户信息等等
     *
     * @param traceEvent 跟踪事件的模型
     */
    public static void addCommonParams(TraceEvent traceEvent) {
        // Same steps as the SingleEvent overload, applied to the TraceEvent's params; pierce
        // params are left as they are.
        if (!RuleUtil.isLegalModuleId(traceEvent.getModuleId())) {
            return;
        }

        // 获取已有的公参
        Map<String, String> params = traceEvent.getParams();
        if (params == null) {
            params = new HashMap<>();
        }

        // 特定类型的模块带上包名与版本号
        if (ModuleRegistry.getModuleType(traceEvent.getModuleId()) == 5) {
            params.put("_app_package", TrackerConfigImpl.getInstance().getContext().getPackageName());
            params.put("_app_version_code", String.valueOf(PackageUtil.getAppVersionCode(TrackerConfigImpl.getInstance().getContext())));
        }

        // 公共状态参数
        Map<String, String> map = CommonStatusManager.getInstance().getCommonStatus(traceEvent.getModuleId(),traceEvent.getEventId());
        if (map != null) {
            JSONObject json = MapUtils.mapToJsonObject(map);
            if (json != null) {
                params.put("_vcode_common_status", json.toString());
            }
        }

        // 用户标签
        String userTag = EventParamHelper.userTag;
        if (userTag != null) {
            params.put("_user_tag", userTag);
        }

        traceEvent.setParams(params);
    }

    /**
     * Joins the parts with ampersands as event&sdkVersion&appVersionCode&key, e.g. event "e1" and
     * key "x" give "e1&<sdk>&<code>&x".
     */
    private static String buildParamKey(String event, String key) {
        StringBuilder sb;
        sb = new StringBuilder();
        sb.append(event);
        sb.append("&");

        sb.append(EventMetaHelper.getSdkVersion());
        sb.append("&");

        sb.append(getAppVersionCode());
        sb.append("&");


        sb.append(key);
        return sb.toString();
    }

    /**
     * Reads the app version code from the tracker context each time it is called.
     */
    private static String getAppVersionCode() {
        return String.valueOf(PackageUtil.getAppVersionCode(TrackerConfigImpl.getInstance().getContext()));
    }
}
