package com.vivo.vcode.fastjson.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The JSON name a field is written and read under (see vcodecommon.FastJsonUtils).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface JSONField {
    // An empty name, the default, makes the field fall back to its Java name.
    String name() default "";
}
