/*
 * Keeps one process-wide instance that needs a context from init before showToast does anything;
 * earlier calls are dropped. Each message gets a new TextView, styled from the current night-mode
 * flag and shown as a custom Toast on the main thread after the previous toast is cancelled.
 * shownView holds the latest view so onDarkModeChanged can restyle it in place.
 */
package com.vivo.musicwidgetmix.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.vivo.musicwidgetmix.utils.DisplayUtils;
import com.vivo.musicwidgetmix.utils.MainThreadUtils;

/**
 * Shows the app's short messages, also while the music card covers the screen. The message is a
 * rounded text chip that follows the system's dark mode; a new message replaces the one shown.
 */
public class ToastHelper {
    /**
     * The volatile field and the second null check under the lock let later callers read a fully
     * built instance without taking the lock.
     */
    private static volatile ToastHelper instance;

    private Context context;
    private Toast toast;
    private TextView shownView;

    private ToastHelper() {
    }

    public static ToastHelper getInstance() {
        if (instance == null) {
            synchronized (ToastHelper.class) {
                if (instance == null) {
                    instance = new ToastHelper();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        // The application context lets the singleton outlive any activity passed in. The given
        // context is used only when getApplicationContext returns null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private void applyColors(TextView view) {
        boolean dark = (context.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        GradientDrawable background = new GradientDrawable();
        // The converted size is floored at 0, so a negative result never reaches setCornerRadius.
        background.setCornerRadius(Math.max(DisplayUtils.dp2px(20f), 0));
        // Alpha E6 is 230 of 255, so both chips are about 90% opaque.
        background.setColor(dark ? Color.parseColor("#E6333333") : Color.parseColor("#E6FFFFFF"));
        view.setBackground(background);
        view.setTextColor(dark ? Color.WHITE : Color.BLACK);
    }

    /**
     * Restyles the message on screen after the system switched between light and dark.
     */
    public void onDarkModeChanged() {
        MainThreadUtils.runOnMainThread(() -> {
            if (shownView != null && context != null) {
                applyColors(shownView);
            }
        });
    }

    public void showToast(String text) {
        if (context == null) {
            return;
        }
        MainThreadUtils.runOnMainThread(() -> {
            // Cancelling first makes the new message replace the old one instead of waiting behind
            // it.
            if (toast != null) {
                toast.cancel();
            }
            TextView view = new TextView(context);
            int padH = Math.max(DisplayUtils.dp2px(16f), 0);
            int padV = Math.max(DisplayUtils.dp2px(10f), 0);
            view.setPadding(padH, padV, padH, padV);
            view.setGravity(Gravity.CENTER);
            view.setText(text);
            applyColors(view);
            // Written on the main thread, the same thread on which onDarkModeChanged reads it.
            shownView = view;
            toast = new Toast(context);
            toast.setView(view);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
        });
    }
}
