// Stand-in for the Gigya socialize SDK's GSObject (not served here): a keyed set of values with
// typed getters.
package com.gigya.socialize;

import java.util.LinkedHashMap;
import java.util.Map;

public class GSObject {
    private final Map<String, Object> values = new LinkedHashMap<String, Object>();

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public String getString(String key) throws GSKeyNotFoundException {
        if (!values.containsKey(key)) {
            throw new GSKeyNotFoundException(key);
        }
        return String.valueOf(values.get(key));
    }

    public String getString(String key, String defaultValue) {
        return values.containsKey(key) ? String.valueOf(values.get(key)) : defaultValue;
    }

    public int getInt(String key, int defaultValue) {
        Object v = values.get(key);
        return v instanceof Number ? ((Number) v).intValue() : defaultValue;
    }

    public long getLong(String key, long defaultValue) {
        Object v = values.get(key);
        return v instanceof Number ? ((Number) v).longValue() : defaultValue;
    }

    public boolean getBool(String key, boolean defaultValue) {
        Object v = values.get(key);
        return v instanceof Boolean ? (Boolean) v : defaultValue;
    }

    public GSObject getObject(String key, GSObject defaultValue) {
        Object v = values.get(key);
        return v instanceof GSObject ? (GSObject) v : defaultValue;
    }

    public GSArray getArray(String key) throws GSKeyNotFoundException {
        Object v = values.get(key);
        if (!(v instanceof GSArray)) {
            throw new GSKeyNotFoundException(key);
        }
        return (GSArray) v;
    }

    public GSArray getArray(String key, GSArray defaultValue) {
        Object v = values.get(key);
        return v instanceof GSArray ? (GSArray) v : defaultValue;
    }

    public String toJsonString() {
        StringBuilder b = new StringBuilder("{");
        for (Map.Entry<String, Object> e : values.entrySet()) {
            b.append(b.length() > 1 ? "," : "").append(quote(e.getKey())).append(':').append(quote(e.getValue()));
        }
        return b.append('}').toString();
    }

    static String quote(Object v) {
        if (v instanceof String) {
            return "\"" + ((String) v).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
        }
        if (v instanceof GSObject) {
            return ((GSObject) v).toJsonString();
        }
        return String.valueOf(v);
    }

    @Override
    public String toString() {
        return toJsonString();
    }
}
