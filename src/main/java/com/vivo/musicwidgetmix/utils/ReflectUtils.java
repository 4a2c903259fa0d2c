/*
 * Reflection helpers that locate classes, methods and fields by name and invoke or read them,
 * logging failures and returning null instead of throwing. Methods are found either by exact
 * parameter types (findMethod) or by runtime arguments (callMethodByName through
 * findMatchingMethod). Field access walks the superclass chain. Because null also stands for
 * failure, callers cannot tell a failed call from a method that returns null or void.
 */
package com.vivo.musicwidgetmix.utils;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectUtils {
    private static final String TAG = "ReflectUtils";

    public static Class findClass(String className) {
        try {
            return Class.forName(className);
        } catch (Exception e) {
            LogUtils.d(TAG, "getClass: ", e);
            return null;
        }
    }

    /**
     * getMethod sees public methods, inherited ones included. The getDeclaredMethod fallback also
     * sees non-public methods, but only those declared on cl itself.
     */
    public static Method findMethod(Class cl, String methodName, Class... paramTypes) {
        try {
            return cl.getMethod(methodName, paramTypes);
        } catch (Exception e) {
            LogUtils.d(TAG, "getMethod: ", e);
            try {
                return cl.getDeclaredMethod(methodName, paramTypes);
            } catch (Exception e2) {
                LogUtils.d(TAG, "getMethod: ", e2);
                return null;
            }
        }
    }

    public static Object invokeMethod(Object receiver, Method m, Object... args) {
        try {
            // setAccessible lets non-public methods found by findMethod be invoked; a null
            // receiver is used for static methods.
            m.setAccessible(true);
            return m.invoke(receiver, args);
        } catch (Exception e) {
            LogUtils.d(TAG, "invokeMethod: ", e);
            return null;
        }
    }

    public static Object callMethod(Object receiver, String methodName, Object... args) {
        return callMethodByName(null, receiver, methodName, args);
    }

    public static Object callStaticMethod(String className, String methodName, Object... args) {
        return callMethodByName(className, null, methodName, args);
    }

    /**
     * A non-empty className wins over the receiver's class, so callStaticMethod resolves by name
     * while callMethod uses receiver.getClass(). When both are missing, or the named class cannot
     * be loaded, the result is null.
     */
    public static Object callMethodByName(String className, Object receiver, String methodName, Object... args) {
        Method method;
        Class<?> cls = null;
        if (TextUtils.isEmpty(className)) {
            if (receiver != null) {
                cls = receiver.getClass();
            }
        } else {
            try {
                cls = Class.forName(className);
            } catch (Exception e) {
                LogUtils.d(TAG, "callMethod: ", e);
            }
        }
        if (cls == null) {
            return null;
        }
        try {
            method = methodName != null ? findMatchingMethod(cls, methodName, args) : null;
        } catch (Exception e) {
            LogUtils.d(TAG, "callMethod: ", e);
            method = null;
        }
        if (method == null) {
            return null;
        }
        try {
            method.setAccessible(true);
            // isMatchingMethod accepts any argument for a primitive parameter, so a type mismatch
            // only surfaces here as an exception, which is logged and turned into null.
            return method.invoke(receiver, args);
        } catch (Exception e) {
            LogUtils.d(TAG, "callMethod: ", e);
            return null;
        }
    }

    /**
     * Takes the first public method, inherited ones included, whose name and arguments match.
     * Class.getMethods has no defined order, so among compatible overloads of equal arity the
     * choice is not fixed. Only when no public method matches does it search declared methods up
     * the class chain.
     */
    public static Method findMatchingMethod(Class<?> cls, String methodName, Object... args) {
        Method publicMethod = null;
        Method[] methods = cls.getMethods();
        int length = methods.length;
        int i = 0;
        while (i < length) {
            Method m = methods[i];
            if (!isMatchingMethod(m, methodName, args)) {
                i++;
            } else {
                publicMethod = m;
                break;
            }
        }
        return publicMethod == null ? findDeclaredMatchingMethod(cls, methodName, args) : publicMethod;
    }

    /**
     * Searches the methods declared on cls, then recurses into each superclass, returning null
     * once Object has been searched without a match.
     */
    private static Method findDeclaredMatchingMethod(Class<?> cls, String methodName, Object... args) {
        Method[] methods = cls.getDeclaredMethods();
        Method declaredMethod = null;
        int length = methods.length;
        int i = 0;
        while (i < length) {
            Method m = methods[i];
            if (!isMatchingMethod(m, methodName, args)) {
                i++;
            } else {
                declaredMethod = m;
                break;
            }
        }
        if (declaredMethod != null) {
            return declaredMethod;
        }
        if (cls.equals(Object.class)) {
            return null;
        }
        return findDeclaredMatchingMethod(cls.getSuperclass(), methodName, args);
    }

    private static boolean isMatchingMethod(Method method, String methodName, Object... args) {
        if (!methodName.equals(method.getName())) {
            return false;
        }
        Class[] parameterTypes = method.getParameterTypes();
        // With no arguments, only a zero-parameter method matches.
        if (args == null || args.length == 0) {
            if (parameterTypes == null || parameterTypes.length == 0) {
                return true;
            }
            return false;
        } else if (parameterTypes.length != args.length) {
            return false;
        } else {
            for (int i = 0; i < args.length; i++) {
                Object arg = args[i];
                Class<?> cls = parameterTypes[i];
                // A null argument matches any parameter, and primitive parameters are not checked.
                // So args (5, null) match both m(int, String) and m(int, Integer).
                if (!(arg == null || cls.isPrimitive() || cls.isInstance(arg))) {
                    return false;
                }
            }
            return true;
        }
    }

    public static Field findField(Object object, String name) {
        // Walks from the runtime class up to, but not including, Object, and returns the first
        // declared field with that name at any access level. A subclass field therefore hides a
        // same-named superclass field.
        for (Class<?> cls = object.getClass(); cls != Object.class; cls = cls.getSuperclass()) {
            try {
                return cls.getDeclaredField(name);
            } catch (Exception e) {
                // not declared here, try the superclass
            }
        }
        return null;
    }

    public static void setFieldValue(Object object, String fieldName, Object fieldValue) {
        Field field = findField(object, fieldName);
        // A missing field or a failed set leaves the object unchanged and reports no error to the
        // caller.
        if (field != null) {
            field.setAccessible(true);
            try {
                field.set(object, fieldValue);
            } catch (Exception e) {
                LogUtils.d(TAG, "setFieldValue: ", e);
            }
        }
    }

    public static Object getFieldValue(Object object, String fieldName) {
        Field field = findField(object, fieldName);
        // Null is returned both for a missing field and for a field whose value is null.
        if (field == null) {
            return null;
        }
        field.setAccessible(true);
        try {
            return field.get(object);
        } catch (Exception e) {
            LogUtils.d(TAG, "setFieldValue: ", e);
            return null;
        }
    }
}
