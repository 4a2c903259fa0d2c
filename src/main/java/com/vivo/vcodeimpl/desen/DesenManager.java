package com.vivo.vcodeimpl.desen;

import android.util.Base64;

import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.data.store.IdentifierStore;
import com.vivo.vcodeimpl.security.CryptoUtil;

import java.security.SecureRandom;
import java.util.List;
import java.util.Map;

/**
 * Hides the parameter values an event's settings mark sensitive: each is replaced by its keyed
 * hash before the event is stored, so equal values stay comparable but cannot be read back.
 */
public final class DesenManager {
    private static class Holder {
        private static final DesenManager INSTANCE = new DesenManager();
    }

    private DesenManager() {
    }

    public static DesenManager getInstance() {
        return Holder.INSTANCE;
    }

    public void deSensitization(SingleEvent event) {
        Map<String, String> params = event.getParams();
        if (params == null || params.isEmpty()) {
            return;
        }
        ModuleConfig.EventConfig config = ConfigManager.getInstance().getEventConfig(event.getModuleId(),
                event.getEventId());
        List<String> keys = config == null ? null : config.getDesenKeys();
        if (keys == null) {
            return;
        }
        for (String key : keys) {
            String value = params.get(key);
            if (value != null) {
                params.put(key, CryptoUtil.hmacSha256(hashKey(), value));
            }
        }
    }

    /**
     * A random key made on first use and kept in the app's private preferences, so that it is
     * not in the code and equal values on this device stay comparable.
     */
    private static synchronized String hashKey() {
        String key = IdentifierStore.instance.getDesenKey();
        if (key.isEmpty()) {
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            key = Base64.encodeToString(bytes, Base64.NO_WRAP);
            IdentifierStore.instance.setDesenKey(key);
        }
        return key;
    }
}
