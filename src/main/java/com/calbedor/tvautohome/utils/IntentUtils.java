/*
 * Starts activities from the MainActivity instance, either by class with extras copied from a map,
 * or with a prepared intent for a result. MainActivity.getInstance() must return a live activity
 * before any of these calls.
 */
package com.calbedor.tvautohome.utils;

import android.app.Activity;
import android.content.Intent;

import com.calbedor.tvautohome.mainpage.MainActivity;

import java.util.HashMap;

/**
 * 跳转页面工具类
 * 
 */
public class IntentUtils {

	/**
	 * A null map gives an intent with no extras. Only String, Integer and Long values are copied;
	 * values of any other type, and null values, are skipped without notice.
	 */
	public static void startActivity(Class<?> clz, HashMap<String, Object> paramMap) {
		Intent intent = new Intent(MainActivity.getInstance(), clz);
		if (null != paramMap) {
			for (String tempKey : paramMap.keySet()) {
				Object tempObject = paramMap.get(tempKey);
				if (tempObject instanceof String) {
					intent.putExtra(tempKey, (String) tempObject);
				} else if (tempObject instanceof Integer) {
					intent.putExtra(tempKey, (Integer) tempObject);
				} else if (tempObject instanceof Long) {
					intent.putExtra(tempKey, (Long) tempObject);
				}
			}
		}

		MainActivity.getInstance().startActivity(intent);
	}

    public static void startActivityForResult(Intent intent , int requestCode){

        // The result comes back to MainActivity's onActivityResult with requestCode, whichever
        // screen made this call.
        Activity activity = (Activity)MainActivity.getInstance();
        activity.startActivityForResult(intent, requestCode);

    }

    /**
     * Copies extras the same way as startActivity and differs only in launching for a result.
     */
    public static void startActivityForResult(Class<?> clz, HashMap<String, Object> paramMap,
            int requestCode) {
        Intent intent = new Intent(MainActivity.getInstance(), clz);
        if (null != paramMap) {
            for (String tempKey : paramMap.keySet()) {
                Object tempObject = paramMap.get(tempKey);
                if (tempObject instanceof String) {
                    intent.putExtra(tempKey, (String) tempObject);
                } else if (tempObject instanceof Integer) {
                    intent.putExtra(tempKey, (Integer) tempObject);
                } else if (tempObject instanceof Long) {
                    intent.putExtra(tempKey, (Long) tempObject);
                }
            }
        }
        Activity activity = (Activity)MainActivity.getInstance();
        activity.startActivityForResult(intent, requestCode);
    }
}
