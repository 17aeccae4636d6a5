/*
 * Appends log text as UTF-8 to ahnet.log, opening and closing the file on every call;
 * synchronized, so two calls through this method cannot interleave their bytes.
 */
package com.calbedor.net.tools;

import android.content.Context;

import com.calbedor.net.AHNetConfigs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Appends the network log to ahnet.log in the app's files directory (when AHNetConfigs has a
 * Context).
 */
public class FileLogHelper {

    public static synchronized void writeFileLog(String content) {
        Context context = AHNetConfigs.getInstance().getContext();
        if (context == null || content == null) {
            return;
        }
        FileOutputStream out = null;
        try {
            // true opens in append mode, so the file only grows; no newline is added, so callers
            // supply their own.
            out = new FileOutputStream(new File(context.getFilesDir(), "ahnet.log"), true);
            out.write(content.getBytes("UTF-8"));
        } catch (IOException e) {
            // On failure the content is lost and the error goes straight to android.util.Log, not
            // through LogUtil.
            android.util.Log.w("AHNet", "write file log failed", e);
        } finally {
            try {
                if (out != null) out.close();
            } catch (IOException e) {
                // 忽略
            }
        }
    }
}
