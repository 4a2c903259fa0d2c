/*
 * Requests the record-audio permission from a bare activity and finishes when the flow ends.
 * onCreate clears the translucent bar flags, makes both system bars transparent and calls a(). a()
 * wraps this activity and a join point in a PermissionAuthCallback closure and passes it, with the
 * PermissionRequest annotation read from a(), to PmsAndPmsDialogAspect.checkPermission.
 * onRecordPermissionChecked logs whether the permission is held, posts a PmsGrantedEvent through
 * EventBus on the main thread and finishes. The callback methods either retry a(), show an
 * explanation dialog whose button finishes, or finish directly.
 */
package com.vivo.musicwidgetmix.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.vivo.musicwidgetmix.callback.BooleanCallback;
import com.vivo.musicwidgetmix.event.PmsGrantedEvent;
import com.vivo.musicwidgetmix.pms.PermissionCallBack;
import com.vivo.musicwidgetmix.pms.PermissionDialogManager;
import com.vivo.musicwidgetmix.pms.annotation.PermissionRequest;
import com.vivo.musicwidgetmix.pms.aspect.PmsAndPmsDialogAspect;
import com.vivo.musicwidgetmix.utils.LogUtils;
import com.vivo.musicwidgetmix.utils.MainThreadUtils;
import com.vivo.musicwidgetmix.utils.PermissionRequestUtil;

import java.lang.annotation.Annotation;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.EventBus;

public class PermissionAuthActivity extends Activity
        implements BooleanCallback, PermissionCallBack {
    private static final String TAG = "PermissionAuthActivity";
    /**
     * Annotation of a(), read by reflection on the first call and cached in this static field for
     * later calls.
     */
    private static Annotation permissionAnnotation;
    private Context appContext;
    /**
     * Static join point descriptions, built once when the class is loaded.
     */
    private static JoinPoint.StaticPart checkPermissionJoinPoint = null;
    private static JoinPoint.StaticPart checkRecordPermissionJoinPoint = null;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("PermissionAuthActivity.java", PermissionAuthActivity.class);
        checkPermissionJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "checkPermission",
                        "com.vivo.musicwidgetmix.activity.PermissionAuthActivity",
                        "", "", "", "void"), 67);
        checkRecordPermissionJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "checkRecordPermission",
                        "com.vivo.musicwidgetmix.activity.PermissionAuthActivity",
                        "", "", "", "void"), 74);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        LogUtils.debug(TAG, "PermissionAuthActivity onCreate");
        super.onCreate(bundle);
        appContext = getApplicationContext();
        Window window = getWindow();
        // The translucent flags are cleared so that the bar colors set below take effect, and
        // color 0 makes both bars fully transparent.
        window.clearFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                        | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.getDecorView().setSystemUiVisibility(1792);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(0);
        window.setNavigationBarColor(0);
        a();
    }

    @Override
    protected void onDestroy() {
        LogUtils.debug(TAG, "PermissionAuthActivity onDestroy");
        super.onDestroy();
    }

    // Looked up by its name "a" to read the annotation below.
    @PermissionRequest(
            permission = Manifest.permission.RECORD_AUDIO,
            requestCode = 2001)
    private void a() {
        // Any Throwable from the lookup or from the aspect is rethrown unchanged through rethrow,
        // so checked exceptions leave a() without being declared.
        try {
            JoinPoint proceedingJoinPoint =
                    Factory.makeJP(checkRecordPermissionJoinPoint, this, this);
            PmsAndPmsDialogAspect aspect = PmsAndPmsDialogAspect.aspectOf();
            ProceedingJoinPoint closureJoinPoint = new PermissionAuthCallback(new Object[]
                    {this, proceedingJoinPoint}).linkClosureAndJoinPoint(69648);
            Annotation annotation = permissionAnnotation;
            if (annotation == null) {
                annotation = PermissionAuthActivity.class.getDeclaredMethod("a")
                        .getAnnotation(PermissionRequest.class);
                permissionAnnotation = annotation;
            }
            aspect.checkPermission(closureJoinPoint, (PermissionRequest) annotation);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    static final void onRecordPermissionChecked(PermissionAuthActivity permissionAuthActivity,
            JoinPoint proceedingJoinPoint) {
        LogUtils.debug(
                TAG,
                "has Record Pms:"
                        + PermissionRequestUtil.hasPermission(
                        permissionAuthActivity, Manifest.permission.RECORD_AUDIO));
        // The event post is queued on the main thread, while finish() runs right away in this
        // call.
        MainThreadUtils.runOnMainThread(PermissionAuthActivity::postPermissionGrantedEvent);
        permissionAuthActivity.finish();
    }

    private static void postPermissionGrantedEvent() {
        EventBus.getDefault().post(new PmsGrantedEvent());
    }

    @Override
    public void onCanceled(int requestCode) {
        finish();
    }

    @Override
    public void onDenied(int requestCode) {
        PermissionDialogManager manager = new PermissionDialogManager();
        if (requestCode == 2001) {
            manager.showRequestDialog(
                    this,
                    Manifest.permission.RECORD_AUDIO,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            LogUtils.debug(TAG, "showNormalPermissionDialog, which: " + which);
                            finish();
                        }
                    });
        } else if (requestCode == 2002) {
            manager.showRequestDialog(
                    this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            LogUtils.debug(TAG, "showNormalPermissionDialog, which: " + which);
                            finish();
                        }
                    });
        }
    }

    @Override
    public void onResult(boolean pressOK) {
        LogUtils.debug(TAG, "onResponse pressOK: " + pressOK);
        if (pressOK) {
            a();
        } else {
            finish();
        }
    }

    /**
     * The unchecked cast lets T be inferred as an unchecked type at the call site, so any
     * Throwable, checked or not, escapes without a throws clause. The return type exists only so
     * callers can write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
