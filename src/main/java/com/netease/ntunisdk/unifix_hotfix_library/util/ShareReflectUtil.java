package com.netease.ntunisdk.unifix_hotfix_library.util;

import java.lang.reflect.Field;

public class ShareReflectUtil {
    /** The named field of the class or of a superclass, made accessible. */
    public static Field findField(Class<?> clazz, String name) throws NoSuchFieldException {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ex) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name + " in " + clazz);
    }
}
