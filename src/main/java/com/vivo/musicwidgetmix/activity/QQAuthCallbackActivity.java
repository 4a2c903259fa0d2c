/*
 * Handles an incoming intent whose URI carries a cmd query parameter, then finishes at once
 * without showing any content. When cmd is "verify", the ret parameter becomes a QQAuthEvent that
 * is posted on the default EventBus from the main thread. When cmd is "open", has any other value,
 * or there is no URI, nothing is posted.
 */
package com.vivo.musicwidgetmix.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.vivo.musicwidgetmix.event.QQAuthEvent;
import com.vivo.musicwidgetmix.utils.LogUtils;
import com.vivo.musicwidgetmix.utils.MainThreadUtils;

import org.greenrobot.eventbus.EventBus;

public class QQAuthCallbackActivity extends Activity {

    private static final String TAG = "AuthCallbackActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d(TAG, "onCreate");
        handleSchemeIntent();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.d(TAG, "onResume");
        finish();
    }

    @Override
    public void finish() {
        LogUtils.d(TAG, "finish");
        super.finish();
    }

    private void handleSchemeIntent() {
            Intent data = getIntent();
            if (data != null) {
                try {
                    Uri uri = data.getData();
                    if (uri != null) {
                        // getQueryParameter throws UnsupportedOperationException on opaque URIs;
                        // that exception, like any other here, is caught below and only logged,
                        // and onCreate still finishes afterwards.
                        String cmd = uri.getQueryParameter("cmd");
                        LogUtils.d(TAG, "getSchemeInfo cmd = " + cmd);
                        if (cmd != null) {
                            if ("open".equals(cmd)) {
                                return;
                            }
                            if ("verify".equals(cmd)) {
                                String ret = uri.getQueryParameter("ret");
                                LogUtils.d(TAG, "getSchemeInfo verify ret = " + ret);
                                QQAuthEvent cbEvent = new QQAuthEvent();
                                // Success only when ret is exactly "0"; a missing ret or any other
                                // value, such as "-1", reports failure.
                                cbEvent.setResult(ret != null && ret.equals("0"));
                                // The event is posted through a main-thread runnable rather than
                                // inline, and onCreate goes on to finish() either way.
                                MainThreadUtils.runOnMainThread(() -> postAuthEvent(cbEvent));
                                return;
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtils.d(TAG, "getSchemeInfo error:", e);
                }
            }
    }

    private static void postAuthEvent(QQAuthEvent event) {
        EventBus.getDefault().post(event);
    }
}
