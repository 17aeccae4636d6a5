package com.calbedor.tvautohome.utils;

import com.google.gson.Gson;

/**
 * Maps JSON text onto an entity class by its field names (Gson).
 */
public class JSONUtil {
    private static final JSONUtil INSTANCE = new JSONUtil();
    private final Gson mGson = new Gson();

    public static JSONUtil getInstance() {
        return INSTANCE;
    }

    public Object JsonStrToObject(String json, Class<?> c) {
        return mGson.fromJson(json, c);
    }
}
