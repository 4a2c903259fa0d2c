package com.vivo.vcodeimpl.db.trace.store;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Row counts of the modules' trace tables, so the check after each insert needs no COUNT query.
 * An entry is dropped whenever its table changes and filled by the next count.
 */
public final class TraceCountCache {
    /**
     * Static, so every DAO in the process shares it, keyed by module id alone. ConcurrentHashMap
     * takes no null key or value.
     */
    private static final Map<String, Integer> counts = new ConcurrentHashMap<>();

    private TraceCountCache() {
    }

    public static Integer get(String moduleId) {
        return counts.get(moduleId);
    }

    public static void put(String moduleId, int count) {
        counts.put(moduleId, count);
    }

    public static void remove(String moduleId) {
        counts.remove(moduleId);
    }
}
