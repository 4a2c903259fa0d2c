/*
 * Fans out playback-state and playback-info events to registered listeners. The owner hands in two
 * lists, which are kept by reference, so registrations made on those lists are seen here. Each
 * notify method wraps a listener call in an event object and runs it on every listener in list
 * order, synchronously on the caller's thread. An empty list means nothing is called.
 */
package com.zaltatro.kgmusicaidlcop;

import com.zaltatro.kgmusicaidlcop.callback.IBasePlayInfoChangeListener;
import com.zaltatro.kgmusicaidlcop.callback.IBasePlayStateChangeListener;
import com.zaltatro.kgmusicaidlcop.entity.TagBean;

import java.util.List;

public class ListenerManager {
    /**
     * Not copied, so release clears the owner's lists as well.
     */
    private final List<IBasePlayStateChangeListener> stateChangeListeners;
    private final List<IBasePlayInfoChangeListener> infoChangeListeners;

    public ListenerManager(List<IBasePlayStateChangeListener> stateChangeListeners, List<IBasePlayInfoChangeListener> infoChangeListeners) {
        this.stateChangeListeners = stateChangeListeners;
        this.infoChangeListeners = infoChangeListeners;
    }

    void release() {
        stateChangeListeners.clear();
        infoChangeListeners.clear();
    }

    /**
     * The anonymous event captures the arguments, so every listener receives the same hash and
     * cover URL.
     */
    public void notifyCover(String hash, final String coverUrl) {
        notifyInfo(new InfoChangeEvent() {
            @Override
            public void onCallback(IBasePlayInfoChangeListener listener) {

                listener.onCoverGet(hash, coverUrl);
            }
        });
    }

    public void notifyTags(String songId, List<TagBean> tagBeans) {
        notifyInfo(new InfoChangeEvent() {
            @Override
            public void onCallback(IBasePlayInfoChangeListener listener) {
                listener.onTagsGet(songId, tagBeans);
            }
        });
    }

    public void notifyLyric(String songId, int flag, String url, String content, String failUrl1) {
        notifyInfo(new InfoChangeEvent() {
            @Override
            public void onCallback(IBasePlayInfoChangeListener listener) {
                listener.onLyricGet(songId, flag, url, content, failUrl1);
            }
        });
    }

    public void notifyState(StateChangeEvent event) {
        notifyStateEvent(stateChangeListeners, event);
    }

    public void notifyInfo(InfoChangeEvent event) {
        notifyInfoEvent(infoChangeListeners, event);
    }

    /**
     * Static, so the loops can run over any list, not only this manager's fields. An exception
     * from one listener stops delivery to the listeners after it.
     */
    static void notifyStateEvent(List<IBasePlayStateChangeListener> stateChangeListeners,
                                 StateChangeEvent event) {
        for (IBasePlayStateChangeListener listener :
                stateChangeListeners) {
            event.onCallback(listener);
        }
    }

    static void notifyInfoEvent(List<IBasePlayInfoChangeListener> infoChangeListeners
            , InfoChangeEvent event) {
        for (IBasePlayInfoChangeListener listener :
                infoChangeListeners) {
            event.onCallback(listener);
        }
    }

    /**
     * Callback shapes that let one loop deliver any event. State events are built by callers; info
     * events are built by callers or by the notify helpers above.
     */
    interface StateChangeEvent {
        void onCallback(IBasePlayStateChangeListener listener);
    }

    interface InfoChangeEvent {
        void onCallback(IBasePlayInfoChangeListener listener);

    }


}
