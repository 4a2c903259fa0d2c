/*
 * Shows and tracks the app's modal prompts: entry guide, authorization notes, privacy statement,
 * permission guide, multi-user notice, install prompt, nearby-devices explanation, playback error
 * and feature authorization. Each kind keeps its live dialog in its own static field. A show
 * method usually dismisses that kind first, builds it through AlertDialogBuilder, calls show() and
 * then titles the window. Button handlers pass the choice to the caller's callback before calling
 * the matching dismiss method, which clears the field in a finally block.
 */
package com.vivo.musicwidgetmix.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.musicwidgetmix.MainApplication;
import com.vivo.musicwidgetmix.R;
import com.vivo.musicwidgetmix.callback.BooleanCallback;

public class DialogUtils {
    /**
     * Guide dialog from showGuideDialog; set on show and cleared by dismissFirstEnterDialog, which
     * both of its buttons call.
     */
    private static AlertDialog firstEnterDialog = null;

    private static AlertDialog notAuthDialog = null;

    private static AlertDialog statementDialog = null;

    private static AlertDialog permissionGuideDialog = null;

    private static AlertDialog multiUserDialog = null;

    private static AlertDialog installDialog = null;

    private static AlertDialog deviceConnDialog = null;

    private static AlertDialog authDialog = null;

    private static AlertDialog mediaSessionErrorDialog = null;

    private static AlertDialog tencentAuthDialog = null;

    /**
     * Last guide type passed to showGuideDialog, stored before the dialog is built.
     */
    private static int guideType = -1;
    /**
     * Result hook for the install, second auth and feature-authorization dialogs; true means the
     * positive button was pressed, and only the install dialog also reports false.
     */
    public interface ResultCallback {

        void onResult(boolean result);
    }

    /**
     * Picks the message from curGuideType. Known app types put that app's name into
     * guide_note_for_app, and three of them read the label of an installed package instead. Type 3
     * uses the local-music note, and any other value, such as 2 or 7, keeps the default note. OK
     * reports true; Cancel and back report false.
     */
    public static void showGuideDialog(final Context context, final int curGuideType, final BooleanCallback callback) {
        // A null context returns before anything changes, leaving any earlier guide dialog as it
        // was.
        if (context == null) {
            return;
        }
        guideType = curGuideType;
        // Any guide dialog still tracked is closed first, so showing twice leaves one on screen.
        dismissFirstEnterDialog();
        String dialogNote = context.getString(R.string.guide_note_for_default);
        switch (curGuideType) {
            case 0:
                dialogNote = context.getString(R.string.guide_note_for_app, context.getString(R.string.i_music_name));
                break;
            case 1:
                dialogNote = context.getString(R.string.guide_note_for_app, context.getString(R.string.qq_music_name));
                break;
            case 5:
                dialogNote = context.getString(R.string.guide_note_for_app, context.getString(R.string.kugou_music_name));
                break;
            case 3:
                dialogNote = context.getString(R.string.guide_note_for_local_music);
                break;
            case 4:
                dialogNote = context.getString(R.string.guide_note_for_app, context.getString(R.string.ximalaya_music_name));
                break;
            case 6:
                dialogNote = context.getString(R.string.guide_note_for_app, context.getString(R.string.netease_music_name));
                break;
            case 8:
                dialogNote = context.getString(R.string.guide_note_for_app, context.getString(R.string.lazypeople_music_name));
                break;
            case 16:
                dialogNote = context.getString(R.string.guide_note_for_app, AppInfoUtils.getAppLabel(context, "com.luna.music"));
                break;
            case 20:
                dialogNote = context.getString(R.string.guide_note_for_app, AppInfoUtils.getAppLabel(context, "com.xs.fm.lite"));
                break;
            case 19:
                dialogNote = context.getString(R.string.guide_note_for_app, AppInfoUtils.getAppLabel(context, "com.xs.fm"));
                break;
            default:
                break;
        }
        firstEnterDialog = new AlertDialogBuilder().setMessage(dialogNote).setPositiveButtonRes(R.string.ok).setPositiveListener(
                (dialog, which) -> onGuideConfirmClick(callback, dialog, which)).setNegativeButtonRes(R.string.cancel).setNegativeListener(
                (dialog, which) -> onGuideCancelClick(callback, dialog, which)).setCancelable(true).setCancelListener(
                dialog -> onGuideDismiss(callback, dialog)).buildDialog(context, false);
        // The window is fetched after show() and its title set then; every show method in this
        // class repeats these two steps.
        firstEnterDialog.show();
        Window window = firstEnterDialog.getWindow();
        window.setTitle(context.getResources().getString(R.string.text_description_open_card_tip));
    }
    private static void onGuideConfirmClick(BooleanCallback callback, DialogInterface dialog, int which) {
        if (callback != null) {
            callback.onResult(true);
        }
        dismissFirstEnterDialog();
    }

    private static void onGuideCancelClick(BooleanCallback callback, DialogInterface dialog, int which) {
        if (callback != null) {
            callback.onResult(false);
        }
        dismissFirstEnterDialog();
    }

    /**
     * Runs on a back or outside-touch cancel, which already closes the dialog, so it only reports
     * false and leaves firstEnterDialog set until the next show or dismiss call.
     */
    private static void onGuideDismiss(BooleanCallback callback, DialogInterface dialog) {
        if (callback != null) {
            callback.onResult(false);
        }
    }


    /**
     * Callable when nothing is shown; the finally block clears the field even if dismiss() throws,
     * so the next show starts from null.
     */
    public static void dismissFirstEnterDialog() {
        try {
            if (firstEnterDialog != null && firstEnterDialog.isShowing()) {
                firstEnterDialog.dismiss();
            }
        } catch (Exception e) {
            LogUtils.debug("DialogUtils", "dismissFirstEnterDialog error:",e);
        } finally {
            firstEnterDialog = null;
        }
    }


    /**
     * appName fills the auth_notification placeholder; the buttons and cancel follow the same
     * true/false pattern as the guide dialog.
     */
    public static void showAuthDialog(final Context context,final String appName,final BooleanCallback callback) {
        if (context == null) {
            return;
        }
        dismissIsNotAuthDialog();
        String dialogNote = context.getResources().getString(R.string.auth_notification, appName);
        notAuthDialog = new AlertDialogBuilder().setMessage(dialogNote).setPositiveButtonRes(R.string.ok).setPositiveListener(
                (dialog, which) -> onNotAuthConfirm(callback, dialog, which)).setNegativeButtonRes(R.string.cancel).setNegativeListener(
                (dialog, which) -> onNotAuthCancel(callback, dialog, which)).setCancelable(true).setCancelListener(
                dialog -> onNotAuthDismiss(callback, dialog)).buildDialog(context, false);
        notAuthDialog.show();
        Window window = notAuthDialog.getWindow();
        window.setTitle(context.getResources().getString(R.string.text_description_open_card_tip));
    }
    private static void onNotAuthConfirm(BooleanCallback callback, DialogInterface dialog, int which) {
        if (callback != null) {
            callback.onResult(true);
        }
        dismissIsNotAuthDialog();
    }

    private static void onNotAuthCancel(BooleanCallback callback, DialogInterface dialog, int which) {
        if (callback != null) {
            callback.onResult(false);
        }
        dismissIsNotAuthDialog();
    }

    private static void onNotAuthDismiss(BooleanCallback callback, DialogInterface dialog) {
        if (callback != null) {
            callback.onResult(false);
        }
    }

    public static void dismissIsNotAuthDialog() {
        try {
            if (notAuthDialog != null && notAuthDialog.isShowing()) {
                notAuthDialog.dismiss();
            }
        } catch (Exception e) {
            LogUtils.debug("DialogUtils", "dismissIsNotAuthDialog error:",e);
        } finally {
            notAuthDialog = null;
        }
    }

    /**
     * Uses two layouts. On a folded flip device it inflates layout_statement_dialog with its own
     * agree and disagree buttons and swaps it in after show(). Elsewhere it uses a titled builder
     * dialog with agree and cancel buttons. Every agree reports true, and every disagree, cancel
     * or back reports false.
     */
    public static void showStatementDialog(final Context context, final BooleanCallback callback) {
        if (context == null) {
            return;
        }
        dismissStatementDialog();
        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder();
        RelativeLayout blurView = null;
        if (DeviceInfoUtils.isFlipDevice() && MainApplication.getInstance().isFolded()) {
            // Here the statement text and privacy content are joined with no separator, unlike the
            // newline used in the plain-message path.
            blurView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_statement_dialog, null);
            TextView statementContentText = blurView.findViewById(R.id.tv_content);
            statementContentText.setText(context.getString(R.string.statement_dialog_txt) + context
                .getString(R.string.statement_permission_privacy_content));
            Button okButton = blurView.findViewById(R.id.bt_agree);
            Button cancelButton = blurView.findViewById(R.id.bt_not_agree);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onResult(true);
                    }
                    dismissStatementDialog();
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onResult(false);
                    }
                    dismissStatementDialog();
                }
            });
        } else {
            // Builder path: the title is the app name, and the agree and cancel buttons go through
            // the statement handlers that close the dialog.
            alertDialogBuilder.setTitleRes(R.string.app_name);
            alertDialogBuilder.setPositiveButtonRes(R.string.enter_agree_text).setPositiveListener(
                    (dialog, which) -> onStatementAgree(callback, dialog, which)).setNegativeButtonRes(
                            R.string.cancel).setNegativeListener((dialog, which) -> onStatementDisagree(callback, dialog, which))
                    .setCancelable(true).setCancelListener(dialog -> onStatementDismiss(callback, dialog));
            // When isPmsSkipSupported returns true, the two texts become one plain message joined
            // by a newline; otherwise a permission layout is used, its text views given weights
            // from 55 to 65.
            if (DeviceSettingsUtils.isPmsSkipSupported(context)) {
                alertDialogBuilder.setMessage(
                    context.getString(R.string.statement_dialog_txt) + "\n" + context.getString(
                        R.string.statement_permission_privacy_content));
            } else {
                View view = LayoutInflater.from(context).inflate(
                    R.layout.dialog_permission_statement_layout, null);
                // 设置特殊字体的字重
                TextViewUtils.setHanyiVarTypeface((TextView) view.findViewById(R.id.dialog_message), 55);
                TextViewUtils.setHanyiVarTypeface((TextView) view.findViewById(R.id.pms_note), 65);
                TextViewUtils.setHanyiVarTypeface((TextView) view.findViewById(R.id.pms_mic_title), 60);
                TextViewUtils.setHanyiVarTypeface((TextView) view.findViewById(R.id.pms_mic_content), 60);
                TextViewUtils.setHanyiVarTypeface((TextView) view.findViewById(R.id.agree_content), 55);
                alertDialogBuilder.setCustomView(view);
            }
        }
        // The second argument is true only on a folded flip device, the same case that gets the
        // custom layout; every other dialog here passes false.
        statementDialog = alertDialogBuilder.buildDialog(context,
                DeviceInfoUtils.isFlipDevice() && MainApplication.getInstance().isFolded());
        statementDialog.show();
        Window window = statementDialog.getWindow();
        window.setTitle(context.getResources().getString(R.string.text_description_open_card_tip));
        // setContentView runs after show(), so blurView replaces the content the builder produced.
        // The builder got no listeners on this path, so the cancel listener is added here to
        // report false on back. blurView is checked because it is set only when the first branch
        // ran.
        if (DeviceInfoUtils.isFlipDevice() && MainApplication.getInstance().isFolded() && blurView != null) {
            statementDialog.setContentView(blurView);
            statementDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (callback != null) {
                        callback.onResult(false);
                    }
                }
            });
        }
    }
    private static void onStatementAgree(BooleanCallback callback, DialogInterface dialog, int which) {
        if (callback != null) {
            callback.onResult(true);
        }
        dismissStatementDialog();
    }

    private static void onStatementDisagree(BooleanCallback callback, DialogInterface dialog, int which) {
        if (callback != null) {
            callback.onResult(false);
        }
        dismissStatementDialog();
    }

    private static void onStatementDismiss(BooleanCallback callback, DialogInterface dialog) {
        if (callback != null) {
            callback.onResult(false);
        }
    }

    /**
     * True only while the statement dialog exists and is on screen; false after any
     * dismissStatementDialog call.
     */
    public static boolean isStatementDialogShowing() {
        return statementDialog != null && statementDialog.isShowing();
    }

    public static void dismissStatementDialog() {
        try {
            if (statementDialog != null && statementDialog.isShowing()) {
                statementDialog.dismiss();
            }
        } catch (Exception e) {
            LogUtils.debug("DialogUtils", "dismissStatementDialog error:",e );
        } finally {
            statementDialog = null;
        }
    }

    /**
     * Dismisses the statement dialog, not an earlier permission guide, before showing. The
     * do-not-ask checkbox is captured by both button handlers, while a back cancel ignores it and
     * reports false.
     */
    public static void showPermissionGuideDialog(final Context context, final BooleanCallback callback) {
        if (context == null) {
            return;
        }
        dismissStatementDialog();
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_permission_guide_layout, null);
        CheckBox checkBox = contentView.findViewById(R.id.checkbox_do_not_ask);
        permissionGuideDialog = new AlertDialogBuilder().setTitleRes(R.string.permission_guide_title).setCustomView(contentView).setPositiveButtonRes(R.string.permission_guide_positive).setPositiveListener(
                (dialog, which) -> onPermissionGuidePositive(callback, checkBox, context, dialog, which)).setNegativeButtonRes(
                R.string.permission_guide_negative).setNegativeListener(
                (dialog, which) -> onPermissionGuideNegative(callback, checkBox, context, dialog, which)).setCancelable(
                true).setCancelListener(dialog -> onPermissionGuideDismiss(callback, dialog)).buildDialog(
                context, false);
        permissionGuideDialog.show();
        Window window = permissionGuideDialog.getWindow();
        window.setTitle(context.getResources().getString(R.string.text_description_open_card_tip));
    }
    /**
     * The callback gets the choice first. A checked box then stores the do-not-ask flag through
     * StatementUtils, whichever button was pressed, and the dialog is closed last.
     */
    private static void onPermissionGuidePositive(final BooleanCallback callback, final CheckBox checkBox, final Context context, DialogInterface dialog, int which) {
        if (callback != null) {
            callback.onResult(true);
        }
        if (checkBox.isChecked()) {
            StatementUtils.setPermissionDoNotAsk(context);
        }
        dismissPermissionGuideDialog();
    }

    private static void onPermissionGuideNegative(final BooleanCallback callback, final CheckBox checkBox, final Context context, DialogInterface dialog, int which) {
        if (callback != null) {
            callback.onResult(false);
        }
        if (checkBox.isChecked()) {
            StatementUtils.setPermissionDoNotAsk(context);
        }
        dismissPermissionGuideDialog();
    }

    private static void onPermissionGuideDismiss(final BooleanCallback callback, DialogInterface dialog) {
        if (callback != null) {
            callback.onResult(false);
        }
    }

    public static void dismissPermissionGuideDialog() {
        try {
            if (permissionGuideDialog != null && permissionGuideDialog.isShowing()) {
                permissionGuideDialog.dismiss();
            }
        } catch (Exception e) {
            LogUtils.debug("DialogUtils", "dismissPermissionGuideDialog error:",e);
        } finally {
            permissionGuideDialog = null;
        }
    }

    /**
     * A notice with one button and no callback; a back cancel closes it with no listener, leaving
     * multiUserDialog set.
     */
    public static void showMultiUserDialog(final Context context) {
        if (context == null) {
            return;
        }
        dismissMultiUserDialog();
        multiUserDialog = new AlertDialogBuilder().setPositiveButtonRes(R.string.multi_user_dialog_btn).setPositiveListener(
                (dialog, which) -> onMultiUserConfirm(dialog, which)).setMessageRes(R.string.multi_user_dialog_content).setCancelable(true)
                .buildDialog(context, false);
        multiUserDialog.show();
        Window window = multiUserDialog.getWindow();
        window.setTitle(context.getResources().getString(R.string.text_description_open_card_tip));
    }
    /**
     * The only handler for this dialog; it closes and clears it.
     */
    private static void onMultiUserConfirm(DialogInterface dialog, int which) {
        dismissMultiUserDialog();
    }

    public static void dismissMultiUserDialog() {
        try {
            if (multiUserDialog != null && multiUserDialog.isShowing()) {
                multiUserDialog.dismiss();
            }
        } catch (Exception e) {
            LogUtils.debug("DialogUtils", "dismissMultiUserDialog error:",e);
        } finally {
            multiUserDialog = null;
        }
    }

    /**
     * An exposure event is reported each time the dialog is shown. Click events are sent only when
     * a callback is given, and a back cancel reports nothing, since no cancel listener is set.
     */
    public static void showInstallDialog(final Context context, final ResultCallback callback) {
        if (context == null) {
            return;
        }
        dismissInstallDialog();
        DataCollectUtils.reportIMusicInstallExposureEvent();
        installDialog = new AlertDialogBuilder().setTitleRes(R.string.install_dialog_title).setPositiveButtonRes(R.string.edit_button_install).setPositiveListener(
                (dialog, which) -> onInstallConfirm(callback, dialog, which)).setNegativeButtonRes(R.string.cancel).setNegativeListener(
                (dialog, which) -> onInstallCancel(callback, dialog, which)).setCancelable(
                true).setMessageRes(R.string.install_note_for_local_music).buildDialog(
                context, false);
        installDialog.show();
        Window window = installDialog.getWindow();
        window.setTitle(context.getResources().getString(R.string.text_description_open_card_tip));
    }
    /**
     * The click is reported before the callback, both inside the null check, and the dialog is
     * closed either way.
     */
    private static void onInstallConfirm(ResultCallback callback, DialogInterface dialog, int which) {
        if (callback != null) {
            DataCollectUtils.reportIMusicInstallClickEvent("install");
            callback.onResult(true);
        }
        dismissInstallDialog();
    }

    private static void onInstallCancel(ResultCallback callback, DialogInterface dialog, int which) {
        if (callback != null) {
            DataCollectUtils.reportIMusicInstallClickEvent("cancel");
            callback.onResult(false);
        }
        dismissInstallDialog();
    }

    public static void dismissInstallDialog() {
        try {
            if (installDialog != null && installDialog.isShowing()) {
                installDialog.dismiss();
            }
        } catch (Exception e) {
            LogUtils.debug("DialogUtils", "dismissInstallDialog error:",e);
        } finally {
            installDialog = null;
        }
    }

    /**
     * The positive button leads to this app's settings page; the negative button and back only
     * close the dialog, with no callback.
     */
    public static void showDeviceConnDialog(final Context context) {
        if (context == null) {
            return;
        }
        dismissDeviceConnDialog();
        deviceConnDialog = new AlertDialogBuilder().setTitleRes(R.string.nearby_devices_des_title).setPositiveButtonRes(
                R.string.nearby_devices_des_postive_button).setPositiveListener(
                (dialog, which) -> onDeviceConnSettings(context, dialog, which)).setNegativeButtonRes(
                R.string.nearby_devices_des_negative_button).setNegativeListener(
                DialogUtils::onDeviceConnCancel).setMessageRes(R.string.nearby_devices_des_content).setCancelable(
                true).buildDialog(context, false);
        deviceConnDialog.show();
        Window window = deviceConnDialog.getWindow();
        window.setTitle(context.getResources().getString(R.string.text_description_open_card_tip));
    }
    /**
     * Hides the music card, then opens the application details settings for this package.
     * FLAG_ACTIVITY_NEW_TASK is set because the context need not be an Activity. The keyguard
     * dismiss broadcast is sent only after a successful start, since a thrown exception skips it,
     * and the dialog is closed in every case.
     */
    private static void onDeviceConnSettings(final Context context, DialogInterface dialog, int which) {
        MainApplication.getInstance().hideMusicCard();
        Intent i = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        i.setData(Uri.parse("package:com.vivo.musicwidgetmix"));
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(i);
            if (AppUtils2.isKeyguardLocked3(context)) {
                AppUtils.sendDismissKeyguardBroadcast(context);
            }
        } catch (Exception e) {
            LogUtils.debug("DialogUtils", "error=",e);
        }
        dismissDeviceConnDialog();
    }

    private static void onDeviceConnCancel(DialogInterface dialog, int which) {
        dismissDeviceConnDialog();
    }

    public static void dismissDeviceConnDialog() {
        try {
            if (deviceConnDialog != null && deviceConnDialog.isShowing()) {
                deviceConnDialog.dismiss();
            }
        } catch (Exception e) {
            LogUtils.debug("DialogUtils", "dismissDeviceConnDialog error:",e);
        } finally {
            deviceConnDialog = null;
        }
    }

    /**
     * Overload chosen by callback type. It uses the platform AlertDialog.Builder with a fixed
     * theme id instead of AlertDialogBuilder, is not cancelable, and calls back only on the
     * positive button; Cancel just closes it.
     */
    public static void showAuthDialog(final Context context,final String appName, final ResultCallback callback) {
        String dialogNote = context.getResources().getString(R.string.auth_notification, appName);
        authDialog = new AlertDialog.Builder(context,51314792).setMessage(dialogNote).setPositiveButton(
                R.string.go_auth, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onResult(true);
                        dialog.dismiss();
                    }
                }).setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

        }).create();
        authDialog.setCancelable(false);
        // Dialog.create() installs the content, so getButton() returns the buttons rather than
        // null before they are styled; the builder's create() alone does not do that.
        authDialog.create();
        authDialog.getButton(AlertDialog.BUTTON_POSITIVE).setBackground(
                context.getResources().getDrawable(R.drawable.vigour_alert_dialog_btn_background_ok,null));
        authDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(
                context.getResources().getColorStateList(R.color.vigour_alert_dialog_btn_text_ok,null));
        // 'wght' sets the variable font's weight axis: 700 for the positive label and 600 for the
        // negative one.
        authDialog.getButton(AlertDialog.BUTTON_POSITIVE).getPaint().setFontVariationSettings("'wght' "+ 700);
        authDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(context.getResources().getColorStateList(
                R.color.vigour_alert_dialog_btn_text_cancel,null));
        authDialog.getButton(AlertDialog.BUTTON_NEGATIVE).getPaint().setFontVariationSettings("'wght' "+ 600);
        authDialog.show();
        Window window = authDialog.getWindow();
        window.setTitle(context.getResources().getString(R.string.text_description_open_card_tip));
    }

    /**
     * Explains a playback failure for packageName, whose app label fills the message; the layout
     * depends on the folded-flip state. The guide link and the positive button both dismiss a
     * locked keyguard and hide a showing music card before leaving. One opens the play-start
     * guide, the other launches the app.
     */
    public static void showMediaSessionErrorDialog(final Context context,final String packageName) {
        if (context == null) {
            return;
        }
        dismissMediaSessionErrorDialog();
        View contentView = null;
        if (DeviceInfoUtils.isFlipDevice() && MainApplication.getInstance().isFolded()) {
            contentView = LayoutInflater.from(context).inflate(R.layout.dialog_mediasession_play_error_flip, null);
        } else {
            contentView = LayoutInflater.from(context).inflate(R.layout.dialog_mediasession_play_error, null);
        }

        TextView textViewMessage = contentView.findViewById(R.id.message);
        // String.format fills the message placeholder with the label from
        // AppInfoUtils.getAppLabel.
        textViewMessage.setText(String.format(context.getString(R.string.media_seeson_play_error_content),AppInfoUtils.getAppLabel(context, packageName)));
        TextView textViewGuide = contentView.findViewById(R.id.guide);
        textViewGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils2.isKeyguardLocked3(context)) {
                    AppUtils.sendDismissKeyguardBroadcast(context);
                }
                if (MainApplication.getInstance().isMusicCardShowing()) {
                    MainApplication.getInstance().hideMusicCard();
                }
                AppUtils.enterPlayStartGuide(context);
                dismissMediaSessionErrorDialog();
            }
        });

        // The Cancel button and the cancel listener both call dismissMediaSessionErrorDialog, so
        // unlike most dialogs here a back cancel also clears the field.
        mediaSessionErrorDialog = new AlertDialogBuilder().setTitleRes(R.string.media_seeson_play_error_title).setCustomView(contentView)
                .setPositiveButtonRes(R.string.media_seeson_play_error_ok).setPositiveListener(
                (dialog, which) -> onMediaSessionErrorConfirm(context, packageName, dialog, which))
                .setNegativeButtonRes(R.string.cancel).setNegativeListener(
                DialogUtils::onMediaSessionErrorCancel).setCancelable(
                true).setCancelListener(DialogUtils::onMediaSessionErrorDismiss).buildDialog(
                context, false);
        mediaSessionErrorDialog.show();
        Window window = mediaSessionErrorDialog.getWindow();
        window.setTitle(context.getResources().getString(R.string.text_description_open_card_tip));
    }

    private static void onMediaSessionErrorConfirm(final Context context, final String packageName, DialogInterface dialog, int which) {
        if (AppUtils2.isKeyguardLocked3(context)) {
            AppUtils.sendDismissKeyguardBroadcast(context);
        }
        if (MainApplication.getInstance().isMusicCardShowing()) {
            MainApplication.getInstance().hideMusicCard();
        }
        AppUtils.launchMusicPackage(context, packageName);
        dismissMediaSessionErrorDialog();
    }

    private static void onMediaSessionErrorCancel(DialogInterface dialog, int which) {
        dismissMediaSessionErrorDialog();
    }

    private static void onMediaSessionErrorDismiss(DialogInterface dialog) {
        dismissMediaSessionErrorDialog();
    }

    public static void dismissMediaSessionErrorDialog() {
        try {
            if (mediaSessionErrorDialog != null && mediaSessionErrorDialog.isShowing()) {
                mediaSessionErrorDialog.dismiss();
            }
        } catch (Exception e) {
            LogUtils.debug("DialogUtils", "dismissFirstEnterDialog error:",e);
        } finally {
            mediaSessionErrorDialog = null;
        }
    }

    /**
     * Maps the function key to an index and the index to a label, so an unknown key such as
     * "function_x" leaves functionName empty, and an unlisted package leaves appName empty. For
     * "function_lyric" the index is 2 and the lyric label is used. Only the positive button calls
     * back.
     */
    public static void showTencentAuthDialog(final Context context, final String packageName, final String function, final ResultCallback callback) {
        if (context == null) {
            return;
        }
        dismissTencentAuthDialog();

        int functionType = -1;
        switch (function) {
            case "function_repeatmode":
                functionType = 0;
                break;
            case "function_favor":
                functionType = 1;
                break;
            case "function_lyric":
                functionType = 2;
                break;
            case "function_list":
                functionType = 3;
                break;
            default:
                break;
        }

        String functionName = "";
        switch (functionType) {
            case 0:
                functionName = context.getString(R.string.tencent_auth_function_repeatmode);
                break;
            case 1:
                functionName = context.getString(R.string.tencent_auth_function_favor);
                break;
            case 2:
                functionName = context.getString(R.string.tencent_auth_function_lyric);
                break;
            case 3:
                functionName = context.getString(R.string.tencent_auth_function_list);
                break;
            default:
                break;
        }
        String appName = "";
        switch (packageName) {
            case "com.tencent.qqmusic":
                appName = context.getString(R.string.qq_music_name);
                break;
            case "com.zaltatro.android":
                appName = context.getString(R.string.kugou_music_name);
                break;
            default:
                break;
        }
        // Both names are formatted into tencent_auth_title in that order, empty strings included.
        String dialogNote = String.format(context.getString(R.string.tencent_auth_title), functionName, appName);
        // As with the playback-error dialog, Cancel and back go through dismissTencentAuthDialog
        // and clear the field, without a callback.
        tencentAuthDialog = new AlertDialogBuilder().setMessage(dialogNote).setPositiveButtonRes(
                R.string.tencent_auth_ok).setPositiveListener(
                (dialog, which) -> onTencentAuthConfirm(callback, dialog, which))
                .setNegativeButtonRes(R.string.cancel).setNegativeListener(
                DialogUtils::onTencentAuthCancel).setCancelable(
                        true).setCancelListener(DialogUtils::onTencentAuthDismiss).buildDialog(
                context, false);
        tencentAuthDialog.show();
        Window window = tencentAuthDialog.getWindow();
        window.setTitle(context.getResources().getString(R.string.text_description_open_card_tip));
    }

    private static void onTencentAuthConfirm(ResultCallback callback, DialogInterface dialog, int which) {
        callback.onResult(true);
        dismissTencentAuthDialog();
    }

    private static void onTencentAuthCancel(DialogInterface dialog, int which) {
        dismissTencentAuthDialog();
    }

    private static void onTencentAuthDismiss(DialogInterface dialog) {
        dismissTencentAuthDialog();
    }

    /**
     * Like the other dismiss methods, this clears the field in finally, so the next show builds a
     * new dialog.
     */
    public static void dismissTencentAuthDialog() {
        try {
            if (tencentAuthDialog != null && tencentAuthDialog.isShowing()) {
                tencentAuthDialog.dismiss();
            }
        } catch (Exception e) {
            LogUtils.debug("DialogUtils", "dismissFirstEnterDialog error:",e);
        } finally {
            tencentAuthDialog = null;
        }
    }

}
