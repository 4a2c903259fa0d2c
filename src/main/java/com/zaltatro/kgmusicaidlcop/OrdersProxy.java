/*
 * Wraps the configured command receiver (an Orders) and forwards every Orders call to it.
 * Construction rejects a null receiver and records whether it is anything other than
 * DefaultOrders. init first loads the stored app id, open id and secret key into RetrofitUtils and
 * sets the HTTPS-catch flag from the build config, and only then runs the receiver's own init.
 * release marks this wrapper released before delegating.
 */
package com.zaltatro.kgmusicaidlcop;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.zaltatro.android.thirdmap.IKGMapApiCallback;
import com.zaltatro.android.thirdmap.IKGMapApiEventListener;
import com.zaltatro.kgmusicaidlcop.callback.Connection;
import com.zaltatro.kgmusicaidlcop.proxy.DefaultOrders;
import com.zaltatro.kgmusicaidlcop.proxy.Orders;

import java.util.List;

/**
 * <pre>
 *     desc   : 接收指令的代理类
 * </pre>
 */

public class OrdersProxy implements Orders {

    Orders orders;

    private boolean released;
    private boolean useProxy;

    /**
     * A null receiver fails fast with an AssertionError. useProxy is computed once here and stays
     * fixed, since this class never reassigns orders.
     */
    public OrdersProxy(Orders order) {
        if (order == null) {
            throw new AssertionError("必须配置指令接收方");
        }
        this.orders = order;
        useProxy = !isDefault();
    }

    @Override
    public void init(Application application) {
        // Credentials are set before orders.init runs, so any request made from it is signed with
        // the stored values. Values never saved come back from SpHelper as empty strings.
        RetrofitUtils.init(SpHelper.getInstance(application).getOpenAppId(),
                SpHelper.getInstance(application).getOpenId(),
                SpHelper.getInstance(application).getSecretKey()
        );
        RetrofitUtils.setAllowCatchHttps(BuildConfig.catchHttps);
        orders.init(application);
    }

    @Override
    public void transObj(Object obj) {
        orders.transObj(obj);
    }

    @Override
    public void verify(Context context, Connection connection) {
        orders.verify(context, connection);
    }

    @Override
    public void test() {
        orders.test();
    }

    @Override
    public Bundle executeComm(String cmd, Bundle arg, boolean sync, IKGMapApiCallback callback) {
        return orders.executeComm(cmd, arg, sync, callback);
    }

    @Override
    public Bundle registerEventListener(List<String> events, IKGMapApiEventListener listener) {
        return orders.registerEventListener(events, listener);
    }

    @Override
    public Bundle unregisterEventListener(List<String> events, IKGMapApiEventListener listener) {
        return orders.unregisterEventListener(events, listener);
    }

    @Override
    public boolean checkTokenValid(String reqSource) {
        return orders.checkTokenValid(reqSource);
    }

    @Override
    public void release() {
        // The flag is set before delegating, so isReleased reports true even if the receiver's
        // release throws.
        released = true;
        orders.release();
    }

    boolean isDefault() {
        return orders instanceof DefaultOrders;
    }

    public boolean isUseProxy() {
        return useProxy;
    }

    public boolean isReleased() {
        return released;
    }
}
