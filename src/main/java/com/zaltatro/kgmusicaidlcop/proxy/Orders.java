/*
 * Declares the operations a proxy offers, with empty defaults so an implementation overrides only
 * what it supports; release is the one method without a default.
 */
package com.zaltatro.kgmusicaidlcop.proxy;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.zaltatro.android.thirdmap.IKGMapApiCallback;
import com.zaltatro.android.thirdmap.IKGMapApiEventListener;
import com.zaltatro.kgmusicaidlcop.callback.Connection;

import java.util.List;

public interface Orders {

    default void init(Application app) {
    }

    default void test() {}

    /**
     * By default every token counts as valid, and the Bundle-returning methods below return null.
     */
    default boolean checkTokenValid(String token) {
        return true;
    }

    default void verify(Context context, Connection connection) {}

    default void transObj(Object obj) {}

    default Bundle registerEventListener(List<String> events, IKGMapApiEventListener listener) {
        return null;
    }

    default Bundle unregisterEventListener(List<String> events, IKGMapApiEventListener listener) {
        return null;
    }

    default Bundle executeComm(String order, Bundle bundle, boolean sync, IKGMapApiCallback callback) {
        return null;
    }

    void release();
}
