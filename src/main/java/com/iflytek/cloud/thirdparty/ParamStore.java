package com.iflytek.cloud.thirdparty;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Key/value parameters. The string form is "key=value" pairs joined by ',', as in
 * "appid=...,engine_type=cloud"; putAll reads that form and toString writes it.
 */
public class ParamStore {
    private final LinkedHashMap<String, String> values = new LinkedHashMap<>();

    public ParamStore() {
    }

    public String getString(String key) {
        return values.get(key);
    }

    public void put(String key, String value) {
        values.put(key, value);
    }

    /**
     * Merges "key=value,key=value" into the store; items without a key are skipped.
     */
    public void putAll(String params) {
        for (String item : params.split(",")) {
            int eq = item.indexOf('=');
            if (eq > 0 && item.substring(0, eq).trim().length() > 0) {
                values.put(item.substring(0, eq).trim(), item.substring(eq + 1).trim());
            }
        }
    }

    public boolean remove(String key) {
        if (!values.containsKey(key)) {
            return false;
        }
        values.remove(key);
        return true;
    }

    public void clear() {
        values.clear();
    }

    public ParamStore copy() {
        ParamStore copy = new ParamStore();
        copy.values.putAll(values);
        return copy;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.toString();
    }
}
