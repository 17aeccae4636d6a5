package com.miravex.autohome.logsystem.utils;

import android.content.Context;
import android.os.Environment;

import com.android.volley.toolbox.ResponseUtil;
import com.miravex.autohome.logsystem.AHLogSystem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Log files kept for a later upload: one file a record, named with the type's suffix, all in one
 * root folder (the app's files folder once AHLogSystem.init has run, else external storage).
 */
public class FileUtil {
	private static final String TAG = "FileUtil";

	public static String getRootFolder() {
		Context context = AHLogSystem.getInstance().getContext();
		File parent = context != null ? context.getFilesDir() : Environment.getExternalStorageDirectory();
		return new File(parent, "ahlogsystem").getAbsolutePath();
	}

	public static void saveLogFile(String data, AHLogSystem.LogType type) {
		try {
			File root = new File(getRootFolder());
			root.mkdirs();
			FileOutputStream out = new FileOutputStream(File.createTempFile("log", type.getLogFileSuffix(), root));
			try {
				out.write(data.getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (Exception e) {
			LogUtil.e(TAG, null, e);
		}
	}

	/**
	 * @return the file's text, or null when it can't be read
	 */
	public static String readSingleLogFile(String path) {
		try {
			return new String(ResponseUtil.stream2Bytes(new FileInputStream(path), -1, null), "UTF-8");
		} catch (Exception e) {
			LogUtil.e(TAG, null, e);
			return null;
		}
	}

	public static void deleteLogFile(String path) {
		new File(path).delete();
	}
}
