package com.vivo.musicwidgetmix.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * The system toast, for places where the app's own ToastHelper window cannot show (the keyguard).
 */
public class ToastUtils {

    public static void showToast(Context context, CharSequence text) {
        // Must be called on a thread with a looper, as Toast requires.
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
