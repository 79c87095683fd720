package com.renmevio.healthmanagement.util;

import com.google.gson.Gson;

public class JsonUtil {

    /**
     * Parses a server reply into the bean class with Gson.
     */
    public static <T> T parseJsonToBean(String json, Class<T> clazz) {
        return new Gson().fromJson(json, clazz);
    }
}
