package com.vivo.vcodeimpl.desen;

import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.security.CryptoUtil;

import java.util.List;
import java.util.Map;

/**
 * Hides the parameter values an event's settings mark sensitive: each is replaced by its keyed
 * hash before the event is stored, so equal values stay comparable but cannot be read back.
 */
public final class DesenManager {
    /**
     * One key for all modules and events, so a value hashes the same in every module.
     */
    private static final String HASH_KEY = RuleUtil.genTag("desen");

    private static class Holder {
        private static final DesenManager INSTANCE = new DesenManager();
    }

    private DesenManager() {
    }

    public static DesenManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Rewrites values inside the event's own params map, so that map must accept put.
     */
    public void deSensitization(SingleEvent event) {
        Map<String, String> params = event.getParams();
        if (params == null || params.isEmpty()) {
            return;
        }
        ModuleConfig.EventConfig config = ConfigManager.getInstance().getEventConfig(event.getModuleId(),
                event.getEventId());
        List<String> keys = config == null ? null : config.getDesenKeys();
        // With no event settings or no sensitive keys, params stay as they are.
        if (keys == null) {
            return;
        }
        for (String key : keys) {
            String value = params.get(key);
            // Absent keys are skipped, so no key is added to params. A second call would hash the
            // hash.
            if (value != null) {
                params.put(key, CryptoUtil.hmacSha256(HASH_KEY, value));
            }
        }
    }
}
