/*
 * Gates methods that carry PermissionRequest. checkPermission lets the original call run at once
 * when no permission is named or the permission is already held. Otherwise it hands the request to
 * PmsAndPmsDialogActivity and resumes the call later from that activity's callback. The target
 * object must implement PermissionCallBack, which receives the request code on denial or cancel. A
 * single instance is created in the static initializer and returned by aspectOf.
 */
package com.vivo.musicwidgetmix.pms.aspect;

import com.vivo.musicwidgetmix.MainApplication;
import com.vivo.musicwidgetmix.pms.PermissionCallBack;
import com.vivo.musicwidgetmix.pms.annotation.PermissionRequest;
import com.vivo.musicwidgetmix.pms.utils.PermissionDialogCallback;
import com.vivo.musicwidgetmix.pms.utils.PmsAndPmsDialogActivity;
import com.vivo.musicwidgetmix.utils.PermissionRequestUtil;
import com.vivo.musicwidgetmix.utils.StringUtils;
import com.vivo.musicwidgetmix.utils.LogUtils;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.ProceedingJoinPoint;

public class PmsAndPmsDialogAspect {
    private static final String TAG = "PmsAndPmsDialogAspect";

    public static PmsAndPmsDialogAspect instance;
    /**
     * Holds whatever createInstance threw, so aspectOf can report it as the cause of
     * NoAspectBoundException.
     */
    private static Throwable initFailureCause;

    static {
        try {
            createInstance();
        } catch (Throwable e) {
            initFailureCause = e;
        }
    }

    /**
     * 返回单例切面，初始化失败时抛出异常
     */
    public static PmsAndPmsDialogAspect aspectOf() {
        PmsAndPmsDialogAspect aspect = instance;
        if (aspect == null) {
            throw new NoAspectBoundException("com.vivo.musicwidgetmix.pms.aspect.PmsAndPmsDialogAspect", initFailureCause);
        }
        return aspect;
    }

    private static void createInstance() {
        instance = new PmsAndPmsDialogAspect();
    }

    /**
     * 拦截指定注解的切面
     */
    public void checkPermission(ProceedingJoinPoint joinPoint, PermissionRequest permissionRequest)
            throws Throwable {
        Object instance = joinPoint.getTarget();
        LogUtils.debug(TAG, instance.getClass().getSimpleName() + " , proceedJointPoint");
        // A target that does not implement PermissionCallBack is logged and its annotated method
        // is skipped entirely, because the deny and cancel paths cast the target to that
        // interface.
        if (!(instance instanceof PermissionCallBack)) {
            LogUtils.error(TAG, instance.getClass().getSimpleName()
                    + " is not instance of IPermissionCallBack");
            return;
        }
        if (permissionRequest == null) {
            throw new IllegalAccessException("permission is null");
        }

        // An empty permission name means there is nothing to check, so the call proceeds directly.
        String permission = permissionRequest.permission();
        if (StringUtils.isEmpty(permission)) {
            LogUtils.debug(TAG, instance.getClass().getSimpleName()
                    + " pms check , pms list is null or empty");
            proceedJoinPoint(joinPoint);
            return;
        }

        if (PermissionRequestUtil.hasPermission(MainApplication.getInstance(),
                permission)) {
            if (PermissionRequestUtil.isStrictAuthorityMode) {
                proceedJoinPoint(joinPoint);
            } else {
                proceedJoinPoint(joinPoint);
            }
            return;
        }
        // When the permission is missing, checkPermission returns without running the method. The
        // method runs later from onProceed once the user grants the permission, or not at all.
        showPermissionDialog(joinPoint, permissionRequest, instance, permissionRequest.requestCode());
    }

    private void showPermissionDialog(ProceedingJoinPoint joinPoint, PermissionRequest annotation,
                                      Object instance, int requestCode) {
        // 发起权限申请
        PmsAndPmsDialogActivity.startRequest(MainApplication.getInstance(),
                annotation.permission(), requestCode, new PermissionDialogCallback() {

                    @Override
                    public void onProceed() {
                        LogUtils.debug(TAG, instance.getClass().getSimpleName()
                                + " pms check , proceed ");
                        // The anonymous callback keeps the join point and the target reachable
                        // until the activity drops its reference to the callback.
                        proceedJoinPoint(joinPoint);
                    }

                    @Override
                    public void onCanceled() {
                        LogUtils.debug(TAG, instance.getClass().getSimpleName()
                                + " pms check , canceled ");
                        ((PermissionCallBack) instance).onCanceled(requestCode);
                    }

                    @Override
                    public void onDenied() {
                        LogUtils.debug(TAG, instance.getClass().getSimpleName()
                                + " pms check , denied ");
                        ((PermissionCallBack) instance).onDenied(requestCode);
                    }
                });
    }

    /**
     * Every Throwable from the annotated method is caught and logged at debug level, so no
     * exception from it propagates past this aspect.
     */
    private void proceedJoinPoint(ProceedingJoinPoint joinPoint) {
        try {
            joinPoint.proceed();
        } catch (Throwable throwable) {
            LogUtils.debug(TAG, "point proceed error:", throwable);
        }
    }
}
