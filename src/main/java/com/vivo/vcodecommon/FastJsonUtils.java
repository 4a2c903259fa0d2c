package com.vivo.vcodecommon;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.vivo.vcode.fastjson.annotation.JSONField;

import java.lang.reflect.Field;

/**
 * JSON text of the SDK's beans. A field marked with JSONField is written under the annotation's
 * name, any other under its own; null fields are left out.
 */
public final class FastJsonUtils {
    private static final FieldNamingStrategy NAMING = new FieldNamingStrategy() {
        @Override
        public String translateName(Field field) {
            JSONField annotation = field.getAnnotation(JSONField.class);
            // An empty annotation name falls back to the Java field name, matching JSONField's
            // default.
            if (annotation != null && annotation.name().length() > 0) {
                return annotation.name();
            }
            return field.getName();
        }
    };

    static final Gson GSON = new GsonBuilder().setFieldNamingStrategy(NAMING).disableHtmlEscaping().create();

    private FastJsonUtils() {
    }

    public static String toJsonString(Object object) {
        return GSON.toJson(object);
    }
}
