/*
 * Marks a method to run only once the named runtime permission is held. The default requestCode of
 * -1 is rejected by the request activities.
 */
package com.vivo.musicwidgetmix.pms.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 权限申请注解
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface PermissionRequest {
    String permission();

    int requestCode() default -1;
}
