/*
 * Runs either a single-permission request or a notification dialog for PmsAndPmsDialogAspect and
 * reports the result through a PermissionDialogCallback. startRequest stores the callback
 * statically and launches the activity with dialog type 0. onCreate records this activity against
 * that callback; type 0 then goes to the system permission request, and any other type shows
 * PermissionDialogManager's notification dialog. finish clears the static callback only when it
 * still belongs to this activity.
 */
package com.vivo.musicwidgetmix.pms.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.vivo.musicwidgetmix.R;
import com.vivo.musicwidgetmix.pms.PermissionDialogManager;
import com.vivo.musicwidgetmix.utils.PermissionRequestUtil;
import com.vivo.musicwidgetmix.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The type Pms and pms dialog activity.
 */
public class PmsAndPmsDialogActivity extends FragmentActivity {
    /**
     * Set by startRequest before launch, since the callback cannot be sent through the Intent.
     * Every result path reads it.
     */
    private static PermissionDialogCallback callback;
    private String permission;
    private int requestCode;
    private int functionNameId;
    private int nameId;

    /**
     * Maps each created activity to the callback that was current at its onCreate, so finish can
     * tell whether a later startRequest has replaced the static callback.
     */
    private static Map callbacks = new HashMap();

    /**
     * start the PmsAndPmsDialogActivity
     *
     * @param context           上下文
     * @param pmsName           请求权限名称
     * @param callback         业务层提供的权限回调接口
     */
    public static void startRequest(Context context, String pmsName,
                                    int requestCode, PermissionDialogCallback callback) {
        LogUtils.debug("PmsAndPmsDialogAspect",
                "requestPermissionAction with pms request");
        PmsAndPmsDialogActivity.callback = callback;
        Intent intent = new Intent(context, PmsAndPmsDialogActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bundle = new Bundle();
        // Type 0 selects the system permission request. startRequest never passes the name ids
        // that type 1 reads, so launches from it always take the request path.
        bundle.putInt("param_dialog_type", 0);
        bundle.putInt("param_request_code", requestCode);
        bundle.putString("param_permission", pmsName);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (callbacks == null) {
            callbacks = new HashMap();
        }
        // Recorded first because finish can run from inside onCreate, via requestPermission, and
        // must find this activity's entry.
        callbacks.put(this, callback);

        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
        int dialogType = getIntent().getIntExtra("param_dialog_type", 0);
        permission = getIntent().getStringExtra("param_permission");
        requestCode = getIntent().getIntExtra("param_request_code", -1);
        LogUtils.debug("PmsAndPmsDialogAspect", "onCreate: permission = " + permission
                + " , requestCode = " + requestCode);
        if (dialogType == 1) {
            // Both ids default to -1 when absent and are later passed to getString for the dialog
            // text.
            functionNameId = getIntent().getIntExtra("param_pms_function_name_id", -1);
            nameId = getIntent().getIntExtra("param_pms_name_id", -1);
        }

        if (dialogType == 0) {
            requestPermission();
        } else {
            showNotificationDialog();
        }
    }


    private void requestPermission() {
        LogUtils.debug("PmsAndPmsDialogAspect", "requestPms: ");
        // A null permission, a negative request code (the annotation default is -1) or a missing
        // callback ends the activity without calling back. In that case the annotated method does
        // not run, and neither onDenied nor onCanceled fires.
        if (permission == null || requestCode < 0 || callback == null) {
            finish();
            return;
        }

        // The permission is already granted, so the call proceeds without prompting.
        if (PermissionRequestUtil.hasPermission(this, permission)) {
            callback.onProceed();
            finish();
            return;
        }
        ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
    }

    private void showNotificationDialog() {
        PermissionDialogManager permissionDialogManager = new PermissionDialogManager();

        // Both buttons route to onDialogButtonClick, where the positive button proceeds and any
        // other button cancels.
        permissionDialogManager.showNotificationDialog(this, getString(
                functionNameId), getString(nameId),
                (dialog, which) -> onDialogButtonClick(permissionDialogManager, dialog, which));
    }

    private void onDialogButtonClick(PermissionDialogManager permissionDialogManager,
                                     DialogInterface dialog, int which) {
        LogUtils.debug("PmsAndPmsDialogAspect", "on Button Click: which: " + which);
        if (which == DialogInterface.BUTTON_POSITIVE) {
            callback.onProceed();
        } else {
            callback.onCanceled();
        }
        // Dismissed before finish, so the manager's static dialog reference is cleared along with
        // the window.
        permissionDialogManager.dismissDialog();
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 全部授权
        if (PermissionRequestUtil.allGranted(grantResults)) {
            callback.onProceed();
            finish();
            return;
        }
        // 有未允许的权限，但依旧允许和拒绝
        if (!PermissionRequestUtil.hasAllPermissions(PmsAndPmsDialogActivity.this,
                permissions)) {
            // 拒绝
            callback.onDenied();
            // At least one permission is still not held, so the result is reported as denied.
            finish();
        } else {
            // 取消
            callback.onCanceled();
            // Grant results were not all positive, yet every permission now checks as held, so the
            // result is reported as cancelled.
            finish();
        }
    }


    @Override
    public void finish() {
        LogUtils.debug("PmsAndPmsDialogAspect", "finish: ");

        // Example: activity A starts with callback X, then startRequest sets callback Y and
        // launches B. When A finishes, its entry X differs from Y, so Y is left for B. When B
        // finishes, the match clears both the map and the callback, and the next onCreate builds a
        // new map.
        if (callbacks != null && callbacks.get(this) == callback) {
            callbacks = null;
            callback = null;
        }
        super.finish();
        overridePendingTransition(0, 0);
    }
}
