/*
 * Hosts a widget's content in a transparent, title-less, full-screen activity. onCreate styles the
 * window, inflates the shared layout and, when the launching intent has a resId extra, inflates
 * that layout into the root FrameLayout; the intent's extras are kept. On first attachment to the
 * window the root layout and extras go to WindowController, and onDestroy removes the activity
 * from WindowController's list and asks the application to close the window for the same extras.
 * Key and touch events from other threads are replayed on the UI thread.
 */
package com.evmerel.widget.common;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import widget.sdk.host.window.WindowController;
import widget.sdk.host.window.util.ScreenReaderUtils;

import com.vivo.musicwidgetmix.utils.LogUtils;

public final class FullScreenActivity extends Activity {
    public Bundle extras;
    
    public FrameLayout rootLayout;

    public int widgetId;
    
    public View childView;
    
    public int resId;

    /**
     * Set after the first onAttachedToWindow and cleared in onCreate and onDestroy, so
     * WindowController.attach runs once per creation even if the window is attached again.
     */
    public boolean attached = false;
    
    @Override
    public void onDestroy() {
        LogUtils.d("FullScreenActivity", "onDestroy");
        super.onDestroy();
        WindowController.getInstance().activities.remove(this);
        VivoWidgetApplication application = VivoWidgetApplication.mInstance;
        // The application instance may be absent, in which case no close request is made.
        if (application != null) {
            application.closeWindow(this.extras);
        }
        this.attached = false;
    }

    @Override
    public void onAttachedToWindow() {
        LogUtils.d("FullScreenActivity", "onAttachedToWindow");
        super.onAttachedToWindow();
        if (!this.attached) {
            WindowController.getInstance().attach(this, this.rootLayout, this.extras);
            this.attached = true;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        // A window feature must be requested before any content is set, so this precedes
        // setContentView.
        requestWindowFeature(1);
        Window window = getWindow();
        // The attribute object is changed in place before super.onCreate and setContentView, so
        // the window starts with no dimming and the added flags.
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0.0f;
        // draw system bar backgrounds, let touches outside the window pass through
        params.flags |= 0x80000020;
        super.onCreate(bundle);
        int color = getResources().getColor(android.R.color.transparent, getTheme());
        window.setNavigationBarColor(color);
        window.setStatusBarColor(color);
        LogUtils.d("FullScreenActivity", "statusBarColor " + color + ";navigationBarColor " + color);
        setContentView(R.layout.layout);
        Intent intent = getIntent();
        this.attached = false;
        this.rootLayout = (FrameLayout) findViewById(R.id.root_layout);
        ScreenReaderUtils.setMode(this.rootLayout, ScreenReaderUtils.DEFAULT_MODE);
        // Without an intent, widgetId and resId stay 0 and childView stays null.
        if (intent != null) {
            this.widgetId = intent.getIntExtra("widgetId", 0);
            ComponentName provider = (ComponentName) intent.getParcelableExtra("provider");
            this.extras = intent.getExtras();
            if (intent.hasExtra("resId")) {
                try {
                    // If the extra is present but not an int, the default Integer.MIN_VALUE is
                    // used and inflation fails into the catch below.
                    this.resId = intent.getIntExtra("resId", Integer.MIN_VALUE);
                    this.childView = LayoutInflater.from(this).inflate(this.resId, this.rootLayout, true);
                } catch (Exception e) {
                    LogUtils.e("FullScreenActivity", "inflater child resId " + this.resId + " error", e);
                    // The activity is finished and the error rethrown as IllegalArgumentException,
                    // so creation aborts instead of showing an empty window.
                    finish();
                    throw new IllegalArgumentException(e);
                }
            }
        }
        LogUtils.d("FullScreenActivity", "onCreate resId " + this.resId + ";child is " + this.childView);
    }

    @Override
    public void onDetachedFromWindow() {
        LogUtils.d("FullScreenActivity", "onDetachedFromWindow");
        super.onDetachedFromWindow();
    }

    @Override
    public void onNewIntent(Intent intent) {
        LogUtils.d("FullScreenActivity", "onNewIntent");
        super.onNewIntent(intent);
    }

    @Override
    public void onPause() {
        LogUtils.d("FullScreenActivity", "onPause");
        super.onPause();
    }

    @Override
    public void onRestart() {
        LogUtils.d("FullScreenActivity", "onRestart");
        super.onRestart();
    }

    @Override
    public void onResume() {
        LogUtils.d("FullScreenActivity", "onResume");
        super.onResume();
    }

    @Override
    public void onStart() {
        LogUtils.d("FullScreenActivity", "onStart");
        super.onStart();
    }

    @Override
    public void onStop() {
        LogUtils.d("FullScreenActivity", "onStop");
        super.onStop();
    }

    public int getWidgetId() {
        return this.widgetId;
    }

    /**
     * Returns true at once; the event is dispatched later on the UI thread, so the result does not
     * reflect whether any view handled it.
     */
    public boolean postKeyEvent(ComponentName componentName, int id, final KeyEvent event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FullScreenActivity.this.dispatchKeyEvent(event);
            }});
        return true;
    }

    /**
     * Like postKeyEvent, this returns true before the touch event is dispatched on the UI thread.
     */
    public boolean postTouchEvent(ComponentName componentName, int id, final MotionEvent event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FullScreenActivity.this.dispatchTouchEvent(event);
            }});
        return true;
    }
}
