package com.vivo.musicwidgetmix.controller;

import android.os.Bundle;

import com.vivo.musicwidgetmix.event.SongListGotEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays the service's part for the controller tests: records what a controller reports through
 * its ControllerCallback and the song lists it posts on the EventBus, from whichever thread the
 * controller reports on.
 */
public class RecordingCallback implements MusicController2.ControllerCallback {
    /**
     * Copy-on-write lists, because controllers report from their own threads while the test polls.
     */
    public final List<String> calls = new CopyOnWriteArrayList<>();
    public final List<Bundle> extras = new CopyOnWriteArrayList<>();
    public final List<SongListGotEvent> lists = new CopyOnWriteArrayList<>();

    public RecordingCallback() {
        // Registered from construction on; every instance must be closed, or it stays on the
        // default EventBus and keeps collecting lists.
        EventBus.getDefault().register(this);
    }

    public void close() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onConnected() {
        record("onConnected", null);
    }

    @Override
    public void onDisconnected() {
        record("onDisconnected", null);
    }

    @Override
    public void onBindFailed() {
        record("onBindFailed", null);
    }

    @Override
    public void onEvent(String event, Bundle extra) {
        record(event, extra);
    }

    /** Adds the extras first, so a reader that finds the call finds its extras too. */
    private synchronized void record(String call, Bundle extra) {
        // Bundle.EMPTY stands for a missing extra, so calls and extras stay index-aligned, which
        // last() relies on.
        extras.add(extra == null ? Bundle.EMPTY : extra);
        calls.add(call);
    }

    /** Forgets the reports so far. */
    public synchronized void clear() {
        // lists is left as it is.
        calls.clear();
        extras.clear();
    }

    /** The extras of the last report of this event, or null. */
    public synchronized Bundle last(String event) {
        // Searched from the end, so the latest report of the event wins.
        for (int i = calls.size() - 1; i >= 0; i--) {
            if (calls.get(i).equals(event)) {
                return extras.get(i);
            }
        }
        return null;
    }

    @Subscribe
    public void onSongList(SongListGotEvent event) {
        lists.add(event);
    }
}
