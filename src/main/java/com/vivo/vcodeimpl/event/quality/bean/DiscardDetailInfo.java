/*
 * Tallies one module's per-detail counts into four maps, choosing the map by the numeric type
 * given to onIncrease. Types 101 and 102 and the parameter types 19 and 20 each fill one flat map.
 * Every other type gets its own inner map, filed under the type's decimal string and created on
 * first use. sizeOver adds the sizes of the parameter map and every discard map, so a caller can
 * cap how many distinct details are gathered.
 */
package com.vivo.vcodeimpl.event.quality.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * Per-id details of a module's day: how often each event was triggered (type 101) and uploaded
 * (102), which parameters were dropped (19 and 20, keyed "event&sdk&appVersion&key"), and which
 * events were discarded, by discard type.
 */
public class DiscardDetailInfo {
    /**
     * Past this many ids the failure details stop growing; triggers and uploads are still kept.
     */
    private static final int MAX_DETAILS = 500;
    private Map<String, Long> eventTriggerSum = new HashMap<>();
    private Map<String, Long> uploadSuccessSum = new HashMap<>();
    private Map<String, Long> params = new HashMap<>();
    private Map<String, Map<String, Long>> discards = new HashMap<>();

    public Map<String, Long> getEventTriggerSum() {
        return eventTriggerSum;
    }

    public void setEventTriggerSum(Map<String, Long> eventTriggerSum) {
        this.eventTriggerSum = eventTriggerSum;
    }

    public Map<String, Long> getUploadSuccessSum() {
        return uploadSuccessSum;
    }

    public void setUploadSuccessSum(Map<String, Long> uploadSuccessSum) {
        this.uploadSuccessSum = uploadSuccessSum;
    }

    public Map<String, Long> getParams() {
        return params;
    }

    public void setParams(Map<String, Long> params) {
        this.params = params;
    }

    /**
     * Counts distinct keys, not occurrences: two ids dropped five times each add 2, not 10. A null
     * params map counts as 0, and the trigger and upload maps are left out of the sum.
     */
    public boolean sizeOver() {
        int size = params == null ? 0 : params.size();
        for (Map<String, Long> ids : discards.values()) {
            size += ids.size();
        }
        return size >= MAX_DETAILS;
    }

    /**
     * A null details array does nothing, and null entries inside it are skipped. Each other entry
     * adds 1 to its key, so details {"a", "a", "b"} under type 7 leaves discards {"7": {"a": 2,
     * "b": 1}}.
     */
    public void onIncrease(int type, String[] details) {
        if (details == null) {
            return;
        }
        Map<String, Long> target;
        switch (type) {
            case 101:
                // The map is created here when a setter has put null in its place, so counting
                // never fails on a null map.
                target = eventTriggerSum == null ? (eventTriggerSum = new HashMap<>()) : eventTriggerSum;
                break;
            case 102:
                target = uploadSuccessSum == null ? (uploadSuccessSum = new HashMap<>()) : uploadSuccessSum;
                break;
            case 19:
            case 20:
                target = params == null ? (params = new HashMap<>()) : params;
                break;
            default:
                String key = String.valueOf(type);
                target = discards.get(key);
                if (target == null) {
                    target = new HashMap<>();
                    discards.put(key, target);
                }
                break;
        }
        for (String detail : details) {
            if (detail != null) {
                Long count = target.get(detail);
                target.put(detail, count == null ? 1L : count + 1);
            }
        }
    }
}
