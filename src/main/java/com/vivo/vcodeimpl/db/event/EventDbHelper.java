package com.vivo.vcodeimpl.db.event;

import com.vivo.vcodeimpl.upload.SingleEventStore;

/**
 * The single-event storage as the quality counts see it.
 */
public final class EventDbHelper {
    private static class Holder {
        private static final EventDbHelper INSTANCE = new EventDbHelper();
    }

    private EventDbHelper() {
    }

    public static EventDbHelper getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Single events stored for the module.
     */
    public long getCount(String moduleId) {
        // Only delegates to SingleEventStore; no database is opened here.
        return SingleEventStore.getInstance().count(moduleId);
    }
}
