package com.calbedor.tvautohome.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class GsonUtil {
    private static final Gson GSON = new Gson();

    /**
     * The object the JSON text describes as the given (generic) type; null for empty text.
     */
    public static Object parseJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }
}
