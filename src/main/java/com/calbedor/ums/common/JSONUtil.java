package com.calbedor.ums.common;

import java.util.HashMap;

import org.json.JSONObject;

public class JSONUtil {

    /**
     * The map as a JSON object text; null gives "".
     */
    public static String MapToJSON(HashMap<String, String> map) {
        if (map == null) {
            return "";
        }
        return new JSONObject(map).toString();
    }
}
