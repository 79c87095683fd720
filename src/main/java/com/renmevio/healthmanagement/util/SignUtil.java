/*
 * Signs a parameter map. Its entries are flattened into one string, sorted by key at each nesting
 * level, then prefixed with a fixed key and hashed with MD5. signStr does the recursive flattening
 * into a shared buffer, and sign wraps it.
 */
package com.renmevio.healthmanagement.util;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.MD5;

public class SignUtil {

    private static final String PRIVATE_KEY = "YOUR_SIGN_KEY";


    /**
     * Appends each key followed by its value with no separator and returns the same buffer, so
     * nested maps write into it in place; a null value is appended as null.
     */
    public static StringBuffer signStr(Map<String, Object> map, StringBuffer sb) {
        //将Map转换为List集合
        List<Map.Entry<String, Object>> list = new ArrayList<>(map.entrySet());

        // 升序排序
        Collections.sort(list, new Comparator<Map.Entry<String, Object>>() {
            @Override
            public int compare(Map.Entry<String, Object> o1,
                               Map.Entry<String, Object> o2) {
                // Keys sort in case-sensitive code-unit order, which does not depend on the map's
                // own iteration order.
                return o1.getKey().compareTo(o2.getKey());
            }
        });

        for (Map.Entry<String, Object> entry : list) {
            sb.append(entry.getKey());
            if ((entry.getValue() instanceof List) || (entry.getValue() instanceof String[]) || (entry.getValue() instanceof Integer[])) {

                List<Object> value = null;
                if (entry.getValue() instanceof List) {
                    value = (List<Object>) entry.getValue();
                } else {
                    // Arrays.asList receives one Object here, so the list holds the whole array as
                    // its single item, and that item then takes the Gson branch: {"a","b"} is
                    // appended as ab.
                    value = Arrays.asList(entry.getValue());
                }
                for (Object item : value) {
                    if (item instanceof Map) {
                        signStr((Map<String, Object>) item, sb);
                    } else if (item instanceof String || (item instanceof Integer)) {

                        sb.append(item);
                    } else if (!(item instanceof String) && !(item instanceof Integer)
                            ) {
                        // Brackets, quotes and commas are stripped, so a JSON [1,2] becomes 12.
                        sb.append(new Gson().toJson(item)
                                .replace("[", "")
                                .replace("]", "")
                                .replace("\"", "")
                                .replace(",", ""));
                    }
                }
            } else if (entry.getValue() instanceof Map) {
                signStr((Map<String, Object>) entry.getValue(), sb);
            } else {
                sb.append(entry.getValue());
            }

        }
        return sb;
    }


    public static String sign(Map<String, Object> map) {
        StringBuffer sb = new StringBuffer();
        sb = signStr(map, sb);
        // For example, {id=7, a=x} flattens to axid7, so the MD5 input is PRIVATE_KEY followed by
        // axid7.
        return MD5.md5(PRIVATE_KEY + sb.toString());
    }

    public static void main(String[] args) {
        Map<String, Object> map = new HashMap<>();
        map.put("remarks", "客服");
        map.put("a", "客服");
        map.put("id", "312dd97325b14e4ebe694b09f8ec9282");
        sign(map);
        System.out.println(new Gson().toJson(map));
        System.out.println(new Gson().toJson(map));
        System.out.println(new Gson().toJson(map));
    }
}
