/*
 * Shallow copy by reflection: walks from the source's class up through its superclasses, stopping
 * before Object, and for each class the target is also an instance of, copies every non-static,
 * non-final field whose value is not null.
 */
package com.bravonix.aframe.core.uitls;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Copies the non-null field values of one object onto another of the same class.
 */
public class CopyUtils {

    public static void copy(Object from, Object to) {
        if (from == null || to == null) {
            return;
        }
        for (Class<?> c = from.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            // Levels the target does not share are skipped, so a target of a superclass type gets
            // only the inherited fields.
            if (!c.isInstance(to)) {
                continue;
            }
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    Object value = field.get(from);
                    // A null value leaves the target field as it was; primitive fields come back
                    // boxed and so are always copied.
                    if (value != null) {
                        field.set(to, value);
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
