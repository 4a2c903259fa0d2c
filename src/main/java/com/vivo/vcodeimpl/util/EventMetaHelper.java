package com.vivo.vcodeimpl.util;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.vcodecommon.PackageUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.db.interf.VersionInfo;
import com.vivo.vcodeimpl.identifier.IdentifierManager;
import com.vivo.vcodeimpl.net.PostEventDataDto;

import java.util.UUID;

/**
 * Fills what an upload says besides its events: the module's versions, the device and the
 * identifiers the app lets go out.
 */
public final class EventMetaHelper {
    private static final String SDK_VERSION = "1.0.0";
    private static final String IMPL_VERSION = "1.0.0";
    /**
     * Event types: trace steps have ids of four "|" parts ("A520|1|1|10"), single events fewer.
     */
    public static final int TYPE_SINGLE = 1;
    public static final int TYPE_TRACE = 2;

    private EventMetaHelper() {
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    /**
     * A new record id: 32 hex digits.
     */
    public static String generateRid() {
        // Removing the four dashes from the UUID string leaves its 32 hex digits.
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static int getEventType(String eventId) {
        // A null id counts as a single event and does not fail.
        if (eventId == null) {
            return TYPE_SINGLE;
        }
        // Four or more parts make a trace. split drops trailing empty parts, so "A|1|1|" has three
        // parts and counts as single.
        return eventId.split("\\|").length >= 4 ? TYPE_TRACE : TYPE_SINGLE;
    }

    /**
     * The versions events of the module are recorded under now: Android, SDK, implementation and
     * the app's version code and name.
     */
    public static VersionInfo getModuleMeta(String moduleId) {
        Context context = TrackerConfigImpl.getInstance().getContext();
        // The version code goes in as a string, like the other version fields.
        return new VersionInfo(SystemUtil.getAndroidVer(), SDK_VERSION, IMPL_VERSION,
                String.valueOf(PackageUtil.getAppVersionCode(context)), PackageUtil.getAppVersionName(context));
    }

    /**
     * The module, its versions and the device model, unless the app stops Android info.
     */
    public static void fillMeta(PostEventDataDto dto, String moduleId, VersionInfo versionInfo) {
        Context context = TrackerConfigImpl.getInstance().getContext();
        dto.setModuleId(moduleId);
        dto.setPackageName(context.getPackageName());
        // Without version info, the version fields keep whatever the dto already held.
        if (versionInfo != null) {
            dto.setSys(versionInfo.getSys());
            dto.setSdk(versionInfo.getSdk());
            dto.setImplVer(versionInfo.getImplVer());
            dto.setMvc(versionInfo.getMvc());
            dto.setMvn(versionInfo.getMvn());
        }
        // Upload time is taken when the dto is filled, in epoch milliseconds, as a string.
        dto.setUploadTime(String.valueOf(System.currentTimeMillis()));
        // When the app stops Android info, the device fields are left unset, not blanked.
        if (!SystemUtil.isStopAndrInfo(stopKey(moduleId))) {
            dto.setModel(SystemUtil.getModelName());
            dto.setBrand(SystemUtil.getBrand());
            dto.setAndroidVersion(SystemUtil.getAndroidVer());
            dto.setRomVersion(SystemUtil.getRomVersion());
            dto.setCountry(SystemUtil.getCountryCode(context));
        }
    }

    /**
     * fillMeta and the device identifiers, each only when the app's flags let it out.
     */
    public static void fillDtoInfo(PostEventDataDto dto, String moduleId, VersionInfo versionInfo) {
        fillMeta(dto, moduleId, versionInfo);
        // One key serves every flag and identifier lookup below, so all of them follow the same
        // app or module.
        String key = stopKey(moduleId);
        IdentifierManager ids = IdentifierManager.getInstance();
        if (!SystemUtil.getStopImei(key)) {
            dto.setImei(SystemUtil.getDefaultImei());
        }
        if (!SystemUtil.getStopEmmcid(key)) {
            dto.setEmmcId(SystemUtil.getUfsid());
        }
        // Unlike IMEI and eMMC id, these are set without a flag check here. Each lookup gets the
        // key itself.
        dto.setVaid(ids.getVAID(key));
        dto.setOaid(ids.getOAID(key));
        dto.setAaid(ids.getAAID(key));
        dto.setGuid(ids.getGUID(key));
        dto.setGaid(ids.getGaid(key));
        dto.setSn(SystemUtil.getSN(key));
    }

    public static void fillEventInfo(PostEventDataDto.PostEvent event, String moduleId, String eventId) {
        event.setModuleId(moduleId);
        event.setEventId(eventId);
    }

    /**
     * The id the identifier flags are looked up under: the app id the app gave them with, or the
     * module id when it gave none.
     */
    private static String stopKey(String moduleId) {
        String appId = TrackerConfigImpl.getInstance().getAppId();
        // A null or empty app id falls back to the module id.
        return TextUtils.isEmpty(appId) ? moduleId : appId;
    }
}
