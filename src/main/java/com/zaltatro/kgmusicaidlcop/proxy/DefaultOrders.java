/*
 * Adapts the Orders contract to an IKGMapApi remote interface: transObj stores the API object, the
 * listener and execute methods forward to it, and checkTokenValid compares the current time with a
 * last-use time and timeout read through SpHelper. init must run before checkTokenValid, which
 * needs the stored Application, and transObj must run before any forwarding. release clears both
 * fields, after which forwarded calls do nothing or return null.
 */
package com.zaltatro.kgmusicaidlcop.proxy;

import android.app.Application;
import android.os.Bundle;
import android.os.RemoteException;

import com.zaltatro.android.thirdmap.IKGMapApi;
import com.zaltatro.android.thirdmap.IKGMapApiCallback;
import com.zaltatro.android.thirdmap.IKGMapApiEventListener;
import com.zaltatro.kgmusicaidlcop.SpHelper;
import com.zaltatro.kgmusicaidlcop.utils.KGLog;
import com.zaltatro.kgmusicaidlcop.utils.Tools;

import java.util.List;

public class DefaultOrders implements Orders {

    private static final String TAG = "DefaultOrders";

    /**
     * Set by transObj and cleared by release; every forwarding method below tolerates it being
     * null.
     */
    private IKGMapApi musicApi;

    Application app;

    @Override
    public void init(Application application) {
        app = application;
    }

    @Override
    public boolean checkTokenValid(String token) {
        // The token "-" selects the no-token timestamp and timeout; any other value, including
        // null, uses the short-token pair. Each timeout is multiplied by 1000L, so the product is
        // a long before judgeTimeValid sees it.
        if ("-".equals(token)){
            return Tools.judgeTimeValid(System.currentTimeMillis(),
                    SpHelper.getInstance(app).getNoTokenLast(),
                    SpHelper.getInstance(app).getNoTokenOut() * 1000L);
        }else {
            return Tools.judgeTimeValid(System.currentTimeMillis(),
                    SpHelper.getInstance(app).getShortTokenLastTime(),
                    SpHelper.getInstance(app).getShortTokenOutTime() * 1000L);
        }
    }

    @Override
    public void transObj(Object obj) {
        musicApi = (IKGMapApi) obj;
    }

    @Override
    public Bundle registerEventListener(List<String> list, IKGMapApiEventListener iKGMapApiEventListener) {
        try {
            // With no API object the remote call is skipped; both register methods return null
            // whether or not the call succeeds.
            if (musicApi != null) {
                musicApi.registerEventListener(list, iKGMapApiEventListener);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public Bundle unregisterEventListener(List<String> list, IKGMapApiEventListener iKGMapApiEventListener) {
        try {
            if (musicApi != null) {
                musicApi.unregisterEventListener(list, iKGMapApiEventListener);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public Bundle executeComm(String order, Bundle bundle, boolean sync, IKGMapApiCallback iKGMapApiCallback) {
        Bundle result = null;
        try {
            // When sync is true the call is synchronous and its Bundle is returned; otherwise the
            // result goes to the callback and this method returns null.
            if (sync) {
                result = musicApi.execute(order, bundle);
            } else {
                musicApi.executeAsync(order, bundle, iKGMapApiCallback);
            }
        } catch (NullPointerException e) {
            // musicApi is not null-checked before the call, so a missing API arrives here as a
            // NullPointerException and is only logged; result stays null.
            if (musicApi == null) {
                KGLog.d(TAG, "errorCodes: -1");
            } else {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void release() {
        musicApi = null;
        app = null;
    }
}
