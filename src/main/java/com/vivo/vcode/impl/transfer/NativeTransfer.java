/*
 * Static entry points that check raw arguments and pass them on to Tracker. simpleEvent parses a
 * parameter string into a single event, dataEvent wraps a byte array, and isEventEnabled asks
 * whether an event is on. init records the module id and can load the vcode_ac native library
 * first.
 */
package com.vivo.vcode.impl.transfer;

import android.os.SystemClock;

import androidx.annotation.Keep;

import com.vivo.vcode.Tracker;
import com.vivo.vcode.bean.DataEvent;
import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.exception.ExceptionHandlerUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.StringUtil;
import com.vivo.vcodecommon.logcat.LogUtil;

import java.util.HashMap;

@Keep
public class NativeTransfer {

    private final static String TAG = RuleUtil.genTag(NativeTransfer.class);

    private static String mModuleId;

    /**
     * A failed library load is logged and does not stop init, and the module id is stored either
     * way.
     */
    public static void init(String moduleId, boolean loadNativeLib) {
        mModuleId = moduleId;
        // 加载 native c++库
        if (loadNativeLib) {
            try {
                long start = SystemClock.elapsedRealtime();
                System.loadLibrary("vcode_ac");
                long end = SystemClock.elapsedRealtime();
                LogUtil.i(TAG, StringUtil.concat("load vcode_ac success: ", end - start, "ms"));
            } catch (UnsatisfiedLinkError e) {
                LogUtil.e(TAG, "load vcode_ac error: " + e);
            } catch (Exception e) {
                LogUtil.e(TAG, "load vcode_ac error, handle it", e);
                ExceptionHandlerUtil.handle(Thread.currentThread(), e);
            }
        }
    }

    public static void simpleEvent(String moduleId, String eventId, String parameters) {
        // Any illegal id, or a null or empty parameter string, ends the call after one error log.
        if (!RuleUtil.isLegalModuleId(moduleId) || !RuleUtil.isLegalEventId(eventId) ||
                parameters == null || parameters.length() < 1) {
            LogUtil.e(TAG, StringUtil.concat("<simpleEvent>invalid params, moduleId:", moduleId,
                                             ", eventId:", eventId, ", params:", parameters));
            return;
        }

        HashMap<String, String> paramsMap = RuleUtil.toMap(TAG, parameters);
        // A string that parses to null or to an empty map is dropped, so a sent event always
        // carries at least one parameter.
        if (paramsMap != null && paramsMap.size() > 0) {
            SingleEvent event = new SingleEvent(moduleId, eventId, System.currentTimeMillis(), 0L, paramsMap);
            Tracker.onSingleEvent(event);
        } else {
            LogUtil.d(TAG, "<simpleEvent>parse map is null, skip ->" + parameters);
        }
    }

    public static void dataEvent(String moduleId, String eventId, String dataName, byte[] data, int len) {
        // dataName must be non-null, and the data array and len are checked together by
        // isLegalDataSize.
        if (!RuleUtil.isLegalModuleId(moduleId) || !RuleUtil.isLegalEventId(eventId) ||
                !RuleUtil.isLegalDataSize(data, len) || dataName == null) {
            // The log reports the data length as 0 when data is null.
            LogUtil.e(TAG, StringUtil.concat("<dataEvent>invalid params, moduleId:", moduleId,
                                             ", eventId:", eventId, ", fileName:", dataName,
                                             ", size:", len, ", data length:", (data != null? data.length : 0)));
            return;
        }

        DataEvent dataEvent = new DataEvent(moduleId, eventId, dataName, data);
        Tracker.onDataEvent(dataEvent);
    }

    public static boolean isEventEnabled(String moduleId, String eventId, boolean defaultEnable) {
        boolean enabled = Tracker.isEventEnabled(moduleId, eventId, defaultEnable);
        LogUtil.d(TAG, "<isEventEnabled> " + eventId + " = " + enabled);
        return enabled;
    }
}
