/*
 * Holds one shared instance that turns authority-click events from the map API listener into
 * CallBack results. getApiEventListener and getEvent build their objects on first use and keep
 * them. setCallback stores the receiver, and the listener looks it up each time an event arrives,
 * so the callback may be set before or after the listener is handed out. release clears all three
 * fields, so later getters build new objects, and events in between reach no callback.
 */
package com.zaltatro.kgmusicaidlcop.authority;

import android.os.Bundle;
import android.os.RemoteException;

import com.zaltatro.android.thirdmap.IKGMapApiEventListener;
import com.zaltatro.kgmusicaidlcop.callback.CallBack;
import com.zaltatro.kgmusicaidlcop.utils.KGLog;

import java.util.ArrayList;
import java.util.List;

public class AuthorityManager {

    private static final String TAG = "AuthorityManager";
    /**
     * Created once when the class loads; the private constructor makes this field the only
     * instance.
     */
    public static AuthorityManager authorityManager = new AuthorityManager();
    CallBack<Bundle> mCallback;
    IKGMapApiEventListener ikgMapApiEventListener;
    List<String> eventList;

    private AuthorityManager() {
    }

    public void release() {
        mCallback = null;
        ikgMapApiEventListener = null;
        eventList = null;
    }

    public List<String> getEvent() {
        if (eventList == null) {
            eventList = new ArrayList<>();
            eventList.add("API_EVENT_CLICK_AUTHORITY");
        }
        return eventList;
    }

    public IKGMapApiEventListener getApiEventListener() {
        if (ikgMapApiEventListener == null) {
            ikgMapApiEventListener = new IKGMapApiEventListener.Stub() {
                @Override
                public void onEvent(String s, Bundle bundle) throws RemoteException {
                    KGLog.d(TAG, "onEvent: " + s);
                    // Any other event name is only logged and reaches no callback.
                    if ("API_EVENT_CLICK_AUTHORITY".equals(s)) {
                        int code = bundle.getInt("code");
                        boolean auth = bundle.getBoolean("click_auth");
                        KGLog.d(TAG, "onEvent: auth:" + auth);

                        if (mCallback != null) {
                            if (auth) {
                                mCallback.onSuccess(bundle);
                            } else {
                                mCallback.onFail(code);
                            }
                        }
                    }
                }
            };
        }
        return ikgMapApiEventListener;
    }

    public CallBack<Bundle> getCallback() {
        return mCallback;
    }

    public void setCallback(CallBack<Bundle> callBack) {
        this.mCallback = callBack;
    }
}
