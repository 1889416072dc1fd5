package com.draverio.volley;

import com.draverio.database.orm.Fields;
import com.draverio.volley.annotations.ColumnProperty;
import com.draverio.volley.annotations.FileProperty;
import com.draverio.volley.annotations.IgnoreProperty;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds request maps from the fields of an object that carry @ColumnProperty, keyed by its value.
 * Static fields and fields marked @IgnoreProperty are left out.
 */
public class ConvertClassToMap {

    /**
     * Text fields: every non-null value as text.
     */
    public static Map<String, String> convertObjectToMapString(Object object) {
        Map<String, String> map = new HashMap<>();
        try {
            for (Field field : Fields.allFieldsIncludingPrivateAndSuper(object.getClass())) {
                Object value = getValue(object, field);
                if (value != null) {
                    map.put(field.getAnnotation(ColumnProperty.class).value(), String.valueOf(value));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return map;
    }

    /**
     * File fields (@FileProperty): the file behind each non-empty path ("file://" removed) that
     * exists.
     */
    public static Map<String, File> convertObjectToMapFile(Object object) {
        Map<String, File> map = new HashMap<>();
        try {
            for (Field field : Fields.allFieldsIncludingPrivateAndSuper(object.getClass())) {
                Object value = getValue(object, field);
                if (value != null && field.isAnnotationPresent(FileProperty.class)) {
                    File file = new File(String.valueOf(value).replace("file://", ""));
                    if (file.isFile()) {
                        map.put(field.getAnnotation(ColumnProperty.class).value(), file);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return map;
    }

    /**
     * Null for a field that is not sent.
     */
    private static Object getValue(Object object, Field field) throws IllegalAccessException {
        if (Modifier.isStatic(field.getModifiers()) || !field.isAnnotationPresent(ColumnProperty.class)
                || field.isAnnotationPresent(IgnoreProperty.class)) {
            return null;
        }
        field.setAccessible(true);
        return field.get(object);
    }
}
