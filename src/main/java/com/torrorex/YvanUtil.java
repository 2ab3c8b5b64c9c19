/*
 * Converts between objects and JSON text with one shared Jackson mapper, and wraps checked
 * processing errors in unchecked RuntimeExceptions that keep the cause.
 */
package com.torrorex;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.LinkedHashMap;

public class YvanUtil {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    public static String toJson(Object obj) {
        try {
            return MAPPER.writeValueAsString(obj);
        } catch (JsonProcessingException e) {
            throw new RuntimeException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public static LinkedHashMap<String, Object> jsonToMap(String json) {
        try {
            // A raw LinkedHashMap keeps the key order of the text, and nested objects also come
            // back as maps.
            return MAPPER.readValue(json, LinkedHashMap.class);
        } catch (JsonProcessingException e) {
            throw new RuntimeException(e);
        }
    }
}
