/*
 * Writes text into log files kept in one fixed folder on external storage, replacing whatever each
 * file held before. write2File first makes sure the folder exists through mkdirs and the target
 * file exists through createFile. It then overwrites the file with the content wrapped in square
 * brackets and ended with CRLF. isFileExists and createFile can also be called on their own as
 * plain existence helpers.
 */
package com.calbedor.statistics.pv.utils;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class FileUtil {

    private static final String PvLogPath = Environment.getExternalStorageDirectory().getPath() + "/autohomePvLog/";
    public static final String PvLogFilePath_Begin = PvLogPath + "/pvlog_begin.txt";
    public static final String PvLogFilePath_End = PvLogPath + "/pvlog_end.txt";

    /**
     * 创建文件夹
     */
    private static String mkdirs(String directoryPath) {
        File dirFile = new File(directoryPath);
        // Creates the folder only when the path is not already a directory. The boolean result of
        // mkdirs is not checked, and the absolute path is returned either way.
        if (!dirFile.isDirectory()) {
            dirFile.mkdirs();
        }
        return dirFile.getAbsolutePath();
    }

    public static void write2File(String filePath, String content) {
        // Creates the shared log folder whatever filePath is passed; both public path constants
        // point inside it.
        mkdirs(PvLogPath);
        createFile(filePath);
        BufferedWriter outWriter = null;
        try {
            // FileOutputStream中的false，表示覆盖写
            outWriter = new BufferedWriter(new OutputStreamWriter(
                    new FileOutputStream(filePath, false)));
            // For content "a" the file ends up holding "[a]\r\n". Any exception while opening or
            // writing is printed, and the method still returns normally.
            String dataR = "[" + content + "]\r\n";
            if (outWriter != null) {
                outWriter.write(dataR);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (outWriter != null) {
                try {
                    outWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static boolean isFileExists(String fileName) {
        boolean flag = false;
        try {
            File file = new File(fileName);
            if (file.exists()) {
                flag = true;
            }
        } catch (Exception e) {
            flag = false;
        }
        return flag;
    }

    public static boolean createFile(String path) {
        boolean flag = true;
        File file = new File(path);
        // Returns true when the file already exists or when createNewFile threw nothing. The
        // boolean that createNewFile returns is not consulted.
        if (!file.exists()) {
            flag = false;
            try {
                file.createNewFile();
                flag = true;
            } catch (Exception e) {
            }
        }

        return flag;
    }

}
