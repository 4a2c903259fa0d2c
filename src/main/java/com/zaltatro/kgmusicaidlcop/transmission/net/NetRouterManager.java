/*
 * Sends network queries to strategy objects chosen by method name, and starts URL jumps into
 * another app whose outcome comes back by broadcast. findRouter2query scans the strategy list and
 * hands the query to the matching strategy. findUrlRouter2Jump checks the URL host, registers a
 * one-shot receiver, and then launches the target through Router.
 */
package com.zaltatro.kgmusicaidlcop.transmission.net;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.kgmusicaidlcop.KGEngine;
import com.zaltatro.kgmusicaidlcop.callback.CallBack;
import com.zaltatro.kgmusicaidlcop.router.Router;
import com.zaltatro.kgmusicaidlcop.utils.KGLog;

import java.util.ArrayList;
import java.util.List;

public class NetRouterManager {
    /**
     * Created eagerly; the constructor is public, so any further instance gets its own strategy
     * list.
     */
    public static NetRouterManager sInstance = new NetRouterManager();
    /**
     * Only the constructor adds to this list, and list order matters because findRouter2query
     * keeps the last match.
     */
    List<RouterStrategy> strategies = new ArrayList<>();
    private static final String TAG = "NetRouterManager";


    public NetRouterManager() {
        final FindVipStrategy findVipStrategy = new FindVipStrategy();
        strategies.add(findVipStrategy);
    }

    public void findRouter2query(String method, String supporttedfeature, KGEngine.Carrier carrier, Application application, CallBack<Object> callBack) {
        // An empty method or a null callback returns without calling the callback, so the caller
        // gets neither success nor failure.
        if (TextUtils.isEmpty(method)) {
            KGLog.d(TAG, "method is empty");
            return;
        }

        if (callBack == null) {
            KGLog.d(TAG, "callback is empty");
            return;
        }

        RouterStrategy solveRouterStratege = null;

        // the last strategy that can handle the method wins
        for (RouterStrategy routerStrategy : strategies) {
            if (routerStrategy.canHandle(method)) {
                solveRouterStratege = routerStrategy;
            }
        }

        if (solveRouterStratege != null) {
            KGLog.d(TAG, "find solve strategy" + solveRouterStratege.getClass().getSimpleName());
            solveRouterStratege.queryNet(method, supporttedfeature, carrier, application, callBack);
        } else {
            KGLog.d(TAG, "can't find strategy to solve");
        }

    }

    public void findUrlRouter2Jump(String url, final CallBack<Object> callBack, final Application application) {
        if (!useKgUrl(Uri.parse(url))) {
            // A host outside the allowed domain fails with code 1 before any receiver is
            // registered or any app is started.
            callBack.onFail(1);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("targetUrl", url);
            IntentFilter ift = new IntentFilter();
            ift.addAction("com.zaltatro.combinesdk.vip_given");
            // The receiver is registered before the app is started, so a broadcast sent right away
            // is not missed. It unregisters itself on the first broadcast and stays registered on
            // the application until then.
            application.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    boolean given = intent.getBooleanExtra("succeed", false);
                    String msg = intent.getStringExtra("rawJson");
                    KGLog.d(TAG, msg);
                    // The rawJson extra goes to onSuccess and is null if the broadcast did not
                    // carry it.
                    callBack.onSuccess(msg);
                    context.unregisterReceiver(this);
                }
            }, ift, Context.RECEIVER_EXPORTED);
            Router.startKgMusicByAction(application, application.getPackageName(), "com.zaltatro.android.combinesdk.showH5action", bundle, url);
        }
    }

    /**
     * Accepts the domain itself or any subdomain of it. The leading dot in the suffix check stops
     * a host that only ends with the same letters from passing. A URI with no host, such as a
     * relative one, gives false.
     */
    boolean useKgUrl(Uri parse) {
        if (parse == null || parse.getHost() == null) {
            return false;
        }
        String host = parse.getHost();
        return host.equals("musicvendor.example") || host.endsWith(".musicvendor.example");
    }


    /**
     * A route: canHandle decides by method name, and queryNet performs the request and reports
     * through callBack.
     */
    public static abstract class RouterStrategy {
        public abstract boolean canHandle(String method);

        public abstract void queryNet(String method, String supporttedfeature, KGEngine.Carrier carrier, Application application, CallBack<Object> callBack);
    }
}
