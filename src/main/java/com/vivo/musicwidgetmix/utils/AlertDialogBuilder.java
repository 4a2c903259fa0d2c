/*
 * Collects dialog settings through chained setters and turns them into a styled AlertDialog in
 * buildDialog. Each setter only stores a value and returns the same builder, so calls can come in
 * any order and a later call overwrites an earlier one. buildDialog feeds the stored values into a
 * themed AlertDialog.Builder and adjusts the created dialog's window and dismissal behaviour. It
 * leaves button styling to a show listener, which runs once the buttons are laid out.
 */
package com.vivo.musicwidgetmix.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.view.ContextThemeWrapper;

import com.vivo.musicwidgetmix.MainApplication;
import com.vivo.musicwidgetmix.R;

public class AlertDialogBuilder {
    private int titleResId;
    private int positiveButtonResId;
    private int negativeButtonResId;
    /**
     * Defaults to false, so unless setCancelable(true) is called a touch outside the dialog does
     * not dismiss it; it is applied only through setCanceledOnTouchOutside.
     */
    private boolean cancelable;
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;
    private View customView;
    private int messageResId;
    private DialogInterface.OnCancelListener cancelListener;
    private String message;

    public AlertDialogBuilder setTitleRes(int titleResId) {
        this.titleResId = titleResId;
        return this;
    }

    public AlertDialogBuilder setPositiveButtonRes(int positiveButtonResId) {
        this.positiveButtonResId = positiveButtonResId;
        return this;
    }

    public AlertDialogBuilder setNegativeButtonRes(int negativeButtonResId) {
        this.negativeButtonResId = negativeButtonResId;
        return this;
    }

    public AlertDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public AlertDialogBuilder setPositiveListener(DialogInterface.OnClickListener positiveListener) {
        this.positiveListener = positiveListener;
        return this;
    }

    public AlertDialogBuilder setNegativeListener(DialogInterface.OnClickListener negativeListener) {
        this.negativeListener = negativeListener;
        return this;
    }

    public AlertDialogBuilder setCustomView(View customView) {
        this.customView = customView;
        return this;
    }

    public AlertDialogBuilder setMessageRes(int messageResId) {
        this.messageResId = messageResId;
        return this;
    }

    public AlertDialogBuilder setCancelListener(DialogInterface.OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
        return this;
    }

    public AlertDialogBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public AlertDialog buildDialog(final Context context, boolean horizontal) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, 51314792));
        // Resource ids of 0, the field default, mean unset, so each resource-based part is added
        // only when its id is positive.
        if (titleResId > 0) {
            builder.setTitle(titleResId);
        }
        // A button appears only when both its label id and its listener were set; a label without
        // a listener leaves the button out entirely.
        if (positiveButtonResId > 0 && this.positiveListener != null) {
            builder.setPositiveButton(positiveButtonResId, positiveListener);
        }
        if (negativeButtonResId > 0 && this.negativeListener != null) {
            builder.setNegativeButton(negativeButtonResId, negativeListener);
        }
        if (customView != null) {
            builder.setView(customView);
        }
        if (messageResId > 0) {
            builder.setMessage(messageResId);
        }
        // Set after the resource message, so a non-empty string replaces one given by
        // setMessageRes; null or "" keeps the resource message.
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        final AlertDialog dialog = builder.create();
        if (dialog.getWindow() != null) {
            dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: horizontal fills the window both ways,
            // otherwise the dialog wraps its content.
            params.width = horizontal ? -1 : -2;
            params.height = horizontal ? -1 : -2;
            // 16 and 80 are Gravity.CENTER_VERTICAL and Gravity.BOTTOM, ORed into the existing
            // gravity so horizontal gravity from the theme is kept; isFolded centres the dialog
            // vertically, otherwise it sits at the bottom.
            params.gravity = (MainApplication.getInstance().isFolded() ? 16 : 80) | params.gravity;
            params.type = 2009;
            params.layoutInDisplayCutoutMode = 1;
        }
        dialog.setCanceledOnTouchOutside(cancelable);
        if (cancelListener != null) {
            dialog.setOnCancelListener(cancelListener);
        }
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Either button is null when it was left out above, so each is styled only if
                // present; the paint's font variation gives the positive label weight 700 and the
                // negative 600.
                Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                if (positiveButton != null) {
                    positiveButton.setBackground(context.getResources().getDrawable(R.drawable.vigour_alert_dialog_btn_background_ok, null));
                    positiveButton.setTextColor(context.getResources().getColorStateList(R.color.vigour_alert_dialog_btn_text_ok, null));
                    positiveButton.getPaint().setFontVariationSettings("'wght' 700");
                }
                if (negativeButton != null) {
                    negativeButton.setTextColor(context.getResources().getColorStateList(R.color.vigour_alert_dialog_btn_text_cancel, null));
                    negativeButton.getPaint().setFontVariationSettings("'wght' 600");
                }
            }
        });
        return dialog;
    }
}
