package com.evlabex.tencent.common.utils;

import java.lang.reflect.Method;

/**
 * Reflective calls that give null instead of throwing when the method is missing or fails.
 * Methods are looked up through the class hierarchy and made accessible.
 */
public class ReflectionUtils {

    private static Method findMethod(Class<?> cls, String name, Class<?>[] types) {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod(name, types);
                m.setAccessible(true);
                return m;
            } catch (NoSuchMethodException e) {
            }
        }
        try {
            return cls.getMethod(name, types);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    public static Object invokeInstance(Object obj, String name) {
        return invokeInstance(obj, name, new Class<?>[0]);
    }

    public static Object invokeInstance(Object obj, String name, Class<?>[] types, Object... args) {
        if (obj == null || name == null)
            return null;
        try {
            Method m = findMethod(obj.getClass(), name, types == null ? new Class<?>[0] : types);
            return m == null ? null : m.invoke(obj, args);
        } catch (Throwable e) {
            return null;
        }
    }

    public static Object invokeInstanceWithArgs(Object obj, String name, Class<?>[] types, Object... args) {
        return invokeInstance(obj, name, types, args);
    }

    public static Object invokeStaticMethod(Class<?> cls, String name, Class<?>[] types, Object[] args) {
        if (cls == null || name == null)
            return null;
        try {
            Method m = findMethod(cls, name, types == null ? new Class<?>[0] : types);
            return m == null ? null : m.invoke(null, args);
        } catch (Throwable e) {
            return null;
        }
    }
}
