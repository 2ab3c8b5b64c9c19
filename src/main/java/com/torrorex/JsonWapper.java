/*
 * Parses a whole UTF-8 stream as a JSON object once, then answers key lookups from that map,
 * either raw or as strings.
 */
package com.torrorex;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class JsonWapper {

    private final Map<String, Object> map;

    public JsonWapper(InputStream is) throws IOException {
        this.map = YvanUtil.jsonToMap(new String(is.readAllBytes(), StandardCharsets.UTF_8));
    }

    public Object get(String key) {
        return map.get(key);
    }

    public String asStr(String key) {
        Object value = map.get(key);
        // A missing key and a JSON null both give null.
        return value == null ? null : value.toString();
    }
}
