/*
 * Fluent builder over an insertion-ordered map: put returns the builder for chaining, and getMap
 * returns the live map itself, so later puts still show through.
 */
package com.torrorex;

import java.util.LinkedHashMap;
import java.util.Map;

public class MapBuilder {

    private final Map<String, Object> map;

    private MapBuilder(Map<String, Object> map) {
        this.map = map;
    }

    public static MapBuilder newLinkedHashMap() {
        return new MapBuilder(new LinkedHashMap<>());
    }

    public MapBuilder put(String key, Object value) {
        map.put(key, value);
        return this;
    }

    public Map<String, Object> getMap() {
        return map;
    }
}
