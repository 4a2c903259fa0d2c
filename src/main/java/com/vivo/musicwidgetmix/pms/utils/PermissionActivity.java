/*
 * Asks the system for a set of runtime permissions and reports the outcome through a
 * PermissionDialogCallback. startRequest stores the callback in a static field and launches the
 * activity. onCreate calls onProceed at once when every permission is already held, and otherwise
 * issues the system request. onRequestPermissionsResult then maps the answer to onProceed,
 * onDenied or onCanceled, and finish clears the static callback so each launch serves one request.
 */
package com.vivo.musicwidgetmix.pms.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.vivo.musicwidgetmix.R;
import com.vivo.musicwidgetmix.utils.PermissionRequestUtil;
import com.vivo.musicwidgetmix.utils.LogUtils;

/**
 * The type Permission activity.
 */
public class PermissionActivity extends FragmentActivity {
    /**
     * Static because a callback object cannot travel in the Intent extras, so startRequest must
     * set it before the activity is created.
     */
    private static PermissionDialogCallback callback;
    private String[] permissions;
    private int requestCode;

    /**
     * Asks for the permissions and reports the answer to the callback.
     */
    public static void startRequest(Context context, String[] permissions, int requestCode,
                                    PermissionDialogCallback callback) {
        PermissionActivity.callback = callback;
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // These extra keys must match the ones onCreate reads.
        intent.putExtra("param_permission", permissions);
        intent.putExtra("param_request_code", requestCode);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.debug("PermissionActivity", "PermissionActivity onCreate");
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);

        permissions = getIntent().getStringArrayExtra("param_permission");
        requestCode = getIntent().getIntExtra("param_request_code", -1);

        // A missing permission array, a negative request code (such as the annotation default of
        // -1) or a missing callback ends the activity with no callback at all.
        if (permissions == null || requestCode < 0 || callback == null) {
            finish();
            return;
        }

        if (PermissionRequestUtil.hasAllPermissions(this, permissions)) {
            callback.onProceed();
            finish();
            return;
        }
        ActivityCompat.requestPermissions(this, permissions, requestCode);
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
        if (!PermissionRequestUtil.hasAllPermissions(PermissionActivity.this, permissions)) {
            // 拒绝
            callback.onDenied();
            // Reached when at least one permission is still not held after the dialog.
            finish();
        } else {
            // 取消
            callback.onCanceled();
            // Reached when grantResults were not all granted, yet every permission now checks as
            // held.
            finish();
        }
    }

    @Override
    public void finish() {
        LogUtils.debug("PermissionActivity", "PermissionActivity finish");
        super.finish();
        if (callback != null) {
            callback = null;
        }

        // overridePendingTransition must follow finish() to affect the exit, and zero resources
        // mean no exit animation, matching onCreate.
        overridePendingTransition(0, 0);
    }
}
