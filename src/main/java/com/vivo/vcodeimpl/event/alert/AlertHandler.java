package com.vivo.vcodeimpl.event.alert;

import com.vivo.vcodeimpl.event.quality.bean.QualityInfo;

/**
 * Told when a module's daily data use passes a limit; info.getAlertReason() says which (0 mobile
 * total, 1 Wi-Fi total, 2 mobile files, 3 Wi-Fi files).
 */
public interface AlertHandler {
    /**
     * moduleId names the module whose limit was passed.
     */
    void onAlert(QualityInfo info, String moduleId);
}
