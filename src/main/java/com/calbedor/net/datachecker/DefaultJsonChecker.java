package com.calbedor.net.datachecker;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Accepts any JSON object or array; the servants' parsers judge the returncode themselves. Empty
 * or non-JSON data fails with returncode -1.
 */
public class DefaultJsonChecker implements IDataChecker {

    @Override
    public CheckerResult checkData(String data) {
        if (!TextUtils.isEmpty(data)) {
            try {
                Object value = new JSONTokener(data).nextValue();
                if (value instanceof JSONObject || value instanceof JSONArray) {
                    return new CheckerResult(true, 0, null);
                }
            } catch (Exception e) {
                // 非json，下面返回失败
            }
        }
        return new CheckerResult(false, -1, "invalid json data");
    }
}
