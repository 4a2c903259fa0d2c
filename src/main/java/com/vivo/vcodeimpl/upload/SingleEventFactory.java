/*
 * Builds a single-event row from the event and the device state at the moment of the call, first
 * giving the event a request id if it has none.
 */
package com.vivo.vcodeimpl.upload;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcodecommon.DeviceUtil;
import com.vivo.vcodecommon.FastJsonUtils;
import com.vivo.vcodecommon.net.NetworkUtils;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.config.ConfigChecker;
import com.vivo.vcodeimpl.db.single.SingleDbEntity;
import com.vivo.vcodeimpl.util.EventMetaHelper;

import java.nio.charset.StandardCharsets;

/**
 * Makes the stored row of a single event: the event's JSON, when it was recorded, the network
 * and main SIM of that moment and the versions it was recorded under.
 */
public final class SingleEventFactory {
    private SingleEventFactory() {
    }

    public static SingleDbEntity create(SingleEvent event) {
        Context context = TrackerConfigImpl.getInstance().getContext();
        if (TextUtils.isEmpty(event.getRid())) {
            // The rid is set on the event before it is serialized, so the stored JSON and the
            // row's rid hold the same id.
            event.setRid(EventMetaHelper.generateRid());
        }
        String content = FastJsonUtils.toJsonString(event);
        SingleDbEntity entity = new SingleDbEntity();
        entity.setModuleId(event.getModuleId());
        entity.setEventId(event.getEventId());
        entity.setRid(event.getRid());
        entity.setEventTime(System.currentTimeMillis());
        entity.setStartTime(event.getStartTime());
        entity.setContent(content);
        // Size is the UTF-8 byte count of the JSON, not its character count; a character such as
        // "é" counts as 2.
        entity.setSize(content.getBytes(StandardCharsets.UTF_8).length);
        entity.setNo(String.valueOf(NetworkUtils.getNetWorkSubType(context)));
        entity.setMs(DeviceUtil.getMainSim(context));
        // The versions are fixed as JSON now, so rows recorded before an update are still uploaded
        // under the versions they were recorded with.
        entity.setVersionInfo(FastJsonUtils.toJsonString(EventMetaHelper.getModuleMeta(event.getModuleId())));
        entity.setDelayTime((int) ConfigChecker.getDelayUploadTime(event.getModuleId()));
        return entity;
    }
}
