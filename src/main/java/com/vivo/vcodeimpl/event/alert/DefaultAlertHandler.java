package com.vivo.vcodeimpl.event.alert;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.event.quality.bean.QualityInfo;

/**
 * Cuts the module off (see FuseManager) for the rest of the day.
 */
public class DefaultAlertHandler implements AlertHandler {
    private static final String TAG = RuleUtil.genTag(DefaultAlertHandler.class);

    @Override
    public void onAlert(QualityInfo info, String moduleId) {
        // info must not be null. fuse ignores a null moduleId and repeat alerts on the same day.
        LogUtil.w(TAG, "traffic alert " + info.getAlertReason() + " for " + moduleId);
        FuseManager.getInstance().fuse(moduleId);
    }
}
