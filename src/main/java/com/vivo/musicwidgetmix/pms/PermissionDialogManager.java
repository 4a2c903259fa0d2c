/*
 * Builds the two permission dialogs of this package: a notification dialog whose text names a
 * function and a permission, and a dialog that explains a denied permission and can open the app's
 * system settings page. Both are AlertDialogs built on the same themed context. Neither can be
 * cancelled, both swallow the Back and Search keys, and both set a window title after show(). Only
 * the notification dialog is kept in the static field, so showNotificationDialog replaces any
 * earlier one and dismissDialog can close it. The settings dialog is returned but never stored.
 */
package com.vivo.musicwidgetmix.pms;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;

import com.vivo.musicwidgetmix.R;
import com.vivo.musicwidgetmix.utils.PermissionRequestUtil;
import com.vivo.musicwidgetmix.utils.StringUtils;
import com.vivo.musicwidgetmix.utils.CollectionUtils;
import com.vivo.musicwidgetmix.utils.LogUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The type Permission dialog manager.
 */
public class PermissionDialogManager {
    /**
     * Static, so it is shared by every instance. It holds the last notification dialog until
     * dismissDialog clears it or the next showNotificationDialog replaces it. showPermissionDialog
     * never writes it.
     */
    private static AlertDialog dialog;

    /**
     * Show notification dialog
     *
     * @param activity     activity
     * @param functionName function name
     * @param permissionName permission name
     * @param listener     listener
     */
    public Dialog showNotificationDialog(Activity activity, String functionName,
                                               String permissionName,
                                               DialogInterface.OnClickListener listener) {

        // A dialog still on screen from an earlier call is cancelled before the arguments are
        // checked, so even a call that returns null leaves no older notification visible.
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }

        // Null is returned when either name is empty or PermissionRequestUtil reports the activity
        // as not alive, so callers must handle a null dialog.
        if (StringUtils.isEmpty(functionName) || StringUtils.isEmpty(permissionName)
                || !PermissionRequestUtil.isActivityAlive(activity)) {
            LogUtils.debug("PermissionDialogManager", "showPermissionNotificationDialog, "
                    + "para or activity invalid");
            return null;
        }

        LogUtils.debug("PermissionDialogManager",
                "showPermissionNotificationDialog, functionName: " + functionName
                        + ", permissionName: " + permissionName);

        WeakReference<Activity> activityRef = new WeakReference<>(activity);
        String title = activityRef.get().getResources().getString(
                R.string.permission_denied_title);
        View messageView = LayoutInflater.from(activityRef.get()).inflate(
                R.layout.permission_noitification_diag_layout, null);

        TextView content = messageView.findViewById(R.id.content);
        // The resource string is a format with two placeholders, filled in order: function name
        // first, then permission name.
        String notification = String.format(activityRef.get().getString(R.string.permission_notification),
                functionName, permissionName);
        content.setText(notification);

        // Both buttons share one listener, which must tell them apart by its which argument
        // (BUTTON_POSITIVE or BUTTON_NEGATIVE), as PmsAndPmsDialogActivity does.
        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(activityRef.get(),
                        51314792))
                .setTitle(title)
                .setView(messageView)
                .setPositiveButton(activityRef.get().getResources().getString(
                        R.string.enter_agree_text), listener)
                .setNegativeButton(activityRef.get().getResources().getString(
                        R.string.cancel), listener);

        dialog = builder.create();
        // Returning true for Back and Search consumes those keys. Together with
        // setCancelable(false) and no cancel on outside touch, this means the dialog closes only
        // through a button or dismissDialog.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();

        dialog.getWindow().setTitle(activityRef.get().getResources().getString(
                R.string.text_description_open_card_tip));

        return dialog;
    }

    /**
     * 关闭并清空当前弹窗
     */
    public void dismissDialog() {
        // Works when nothing is showing: it dismisses only a visible dialog, and it always clears
        // the static reference so the next call starts fresh.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    /**
     * 展现权限申请弹框
     *
     * @param activity 当前Activity
     * @return dialog dialog
     */
    public Dialog showRequestDialog(Activity activity, String permission, DialogInterface.OnClickListener callback) {
        // An empty permission yields null without showing anything. Otherwise the single name is
        // wrapped in a list and shown with the extra content text hidden, because toastPromptOnly
        // is false.
        if (StringUtils.isEmpty(permission)) {
            return null;
        }
        List<String> list = new ArrayList<>();
        list.add(permission);
        return showPermissionDialog(activity, list, callback, false);
    }

    /*
     * 权限申请弹框
     */
    private Dialog showPermissionDialog(Activity activity, final List<String> permissions,
                                        final DialogInterface.OnClickListener callback, boolean toastPromptOnly) {

        // Null is returned for an empty list or a null activity.
        if (CollectionUtils.isCollectionEmpty(permissions)) {
            return null;
        }

        if (activity == null) {
            return null;
        }
        WeakReference<Activity> activityRef = new WeakReference<>(activity);

        String title = activityRef.get().getResources().getString(
                R.string.permission_denied_title);
        View messageView = LayoutInflater.from(activity).inflate(
                R.layout.necessary_pms_tips_layout, null);

        TextView msg = messageView.findViewById(R.id.message);
        msg.setText(activity.getText(R.string.permission_denied_text));

        TextView content = messageView.findViewById(R.id.content);
        // toastPromptOnly only toggles the extra content text; the title, message and buttons are
        // the same in both modes.
        if (toastPromptOnly) {
            content.setVisibility(View.VISIBLE);
        } else {
            content.setVisibility(View.GONE);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(activityRef.get(),
                        51314792))
                .setTitle(title)
                .setView(messageView)
                .setPositiveButton(activityRef.get().getResources().getString(
                        R.string.permission_denied_dialog_positive),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                LogUtils.debug("PermissionDialogManager",
                                        "on Positive Button Click: intent setting");
                                // The caller's listener runs first with BUTTON_POSITIVE. Then the
                                // app-details settings screen for this package opens in a new
                                // task, and the dialog is dismissed last.
                                callback.onClick(dialog, which);
                                // The weak reference is read again at click time. If the activity
                                // is gone by then, only a warning is logged and settings are not
                                // opened.
                                Activity activity = activityRef.get();
                                if (activity != null) {
                                    Intent intent = new Intent(
                                            "android.settings.APPLICATION_DETAILS_SETTINGS");
                                    intent.setData(Uri.parse("package:" + activity.getPackageName()));
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    activity.startActivity(intent);
                                } else {
                                    LogUtils.warn("PermissionDialogManager",
                                            "showRequestPermissionDialog# activity is null!");
                                }
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton(
                        activityRef.get().getResources().getString(
                                R.string.permission_denied_dialog_negative), callback);
        // This local dialog shadows the static field, so dismissDialog does not track it. It
        // closes through its buttons or through the returned reference.
        final AlertDialog dialog = builder.create();
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // Button styling waits for onShow because getButton can return null until the dialog's
        // views exist, which is also why each button is null-checked.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dia) {
                Button positiveBut = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                Button negativeBut = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                if (positiveBut != null) {
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setBackground(
                            activity.getResources().getDrawable(
                                    R.drawable.vigour_alert_dialog_btn_background_ok,
                                    null));
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                            activity.getResources().getColorStateList(
                                    R.color.vigour_alert_dialog_btn_text_ok, null));
                    // Font weight comes from the 'wght' variation axis: 700 on the positive button
                    // and 600 on the negative one.
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).getPaint()
                            .setFontVariationSettings("'wght' 700");
                }
                if (negativeBut != null) {
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
                            activity.getResources().getColorStateList(
                                    R.color.vigour_alert_dialog_btn_text_cancel, null));
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getPaint()
                            .setFontVariationSettings("'wght' 600");
                }
            }
        });
        dialog.show();

        dialog.getWindow().setTitle(activity.getResources().getString(
                R.string.text_description_open_card_tip));
        return dialog;
    }

}
