/*
 * Holds one ObjectMapper, configured once in a static block, for JSON writing and reading. Each
 * helper catches any exception, prints it and returns null, so callers must check for null instead
 * of catching errors.
 */
package com.draverio.jackson;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.util.ArrayList;
import java.util.List;

public class JacksonUtils {

    private static ObjectMapper mapper = null;

    static {
        mapper = new ObjectMapper();
        // Lets a lone JSON value such as {"a":1} be read where a list is expected, yielding a
        // one-element list.
        mapper.configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
        // Dates are written as text rather than as numeric timestamps.
        mapper.disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);
    }

    public static ObjectMapper getJsonMapper() {
        return mapper;
    }

    public static <T> String writeValueToString(T t) {
        String s = null;

        try {
            s = getJsonMapper().writeValueAsString(t);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return s;
    }

    public static <T> T convertJsonToObject(String json, TypeReference<T> typeRef) {
        T t = null;

        try {
            t = getJsonMapper().readValue(json, typeRef);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return t;
    }

    public static <T> T convertJsonToObject(Class<T> className, String json) {
        T t = null;

        try {
            t = getJsonMapper().readValue(json, className);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return t;
    }

    public static <T> List<T> convertJsonToArray(Class<T> className, String json) {
        ArrayList<T> t = null;

        try {
            // Builds the ArrayList-of-className type at runtime, because a Class alone cannot
            // carry the element type of a generic list.
            JavaType type = getJsonMapper().getTypeFactory().constructCollectionType(ArrayList.class, className);
            t = getJsonMapper().readValue(json, type);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return t;
    }

}
