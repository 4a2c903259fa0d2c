/*
 * Lists what the public tracker forwards to: one method for each event bean kind, plus a query
 * whether a module's event is switched on.
 */
package com.vivo.vcode.interf;

import com.vivo.vcode.bean.DataEvent;
import com.vivo.vcode.bean.PublicEvent;
import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.bean.TraceEvent;

/**
 * What the public Tracker hands its calls to.
 */
public interface ITracker {
    void onTraceEvent(TraceEvent event);

    void onSingleEvent(SingleEvent event);

    void onPublicEvent(PublicEvent event);

    void onDataEvent(DataEvent event);

    boolean isEventEnabled(String moduleId, String eventId, boolean defaultEnabled);
}
