package com.vivo.musicwidgetmix.controller;

import android.os.Bundle;

import com.vivo.musicwidgetmix.event.SongListGotEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the service's part for the controller tests: records what a controller reports through
 * its ControllerCallback and the song lists it posts on the EventBus.
 */
public class RecordingCallback implements MusicController2.ControllerCallback {
    public final List<String> calls = new ArrayList<>();
    public final List<Bundle> extras = new ArrayList<>();
    public final List<SongListGotEvent> lists = new ArrayList<>();

    public RecordingCallback() {
        EventBus.getDefault().register(this);
    }

    public void close() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onConnected() {
        calls.add("onConnected");
        extras.add(null);
    }

    @Override
    public void onDisconnected() {
        calls.add("onDisconnected");
        extras.add(null);
    }

    @Override
    public void onBindFailed() {
        calls.add("onBindFailed");
        extras.add(null);
    }

    @Override
    public void onEvent(String event, Bundle extra) {
        calls.add(event);
        extras.add(extra);
    }

    /** The extras of the last report of this event, or null. */
    public Bundle last(String event) {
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
