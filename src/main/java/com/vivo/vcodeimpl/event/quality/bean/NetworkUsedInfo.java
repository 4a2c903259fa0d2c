package com.vivo.vcodeimpl.event.quality.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * Bytes a module used on one kind of network today, in total, for files, and by traffic type
 * (0 events, 1 files, 4 and 5 the SDK's other requests).
 */
public class NetworkUsedInfo {
    public static final int TYPE_FILE = 1;
    private long total;
    private long file;
    private Map<String, Long> types = new HashMap<>();

    /**
     * False when nothing was added (no bytes).
     */
    public boolean onIncrease(int type, long bytes) {
        if (bytes <= 0) {
            return false;
        }
        total += bytes;
        // File bytes count in file and also under type "1"; total is the sum over all types.
        if (type == TYPE_FILE) {
            file += bytes;
        }
        // Types are keyed by decimal string, e.g. type 4 under "4".
        String key = String.valueOf(type);
        Long sum = types.get(key);
        types.put(key, sum == null ? bytes : sum + bytes);
        return true;
    }

    public long getTotal() {
        return total;
    }

    public long getFile() {
        return file;
    }
}
