/*
 * Loads a native library in up to three attempts: first by name through System.loadLibrary, then
 * from a copy in the app's data directory through System.load, and finally by extracting the
 * matching entry from the APK into that data directory and loading it. rtloadLibrary turns the
 * name into the static fields libraryName and newLibPath, and findSo reads them, so findSo only
 * works after rtloadLibrary has set them. All state is static and shared by every call.
 */
package com.calbedor.tvautohome.live;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ReTryLoaderSo {

    private static boolean isLoadSoSuccess = true;
    private static String libraryName = null;
    private static String newLibPath = null;
    private static boolean libIsExists = false;
    private static boolean sandboxPathIsExists = false;

    /**
     * 重新加载so：先用系统默认路径加载，失败则加载数据目录中的备份，
     * 仍失败则从 apk 包内复制 .so 到数据目录后再加载
     *
     * @param libName
     * @param context
     */
    public static boolean rtloadLibrary(String libName, Context context) {
        boolean rtIsReload = false;
        // A name without ".so" is wrapped in the platform's file-name form, so "avcore" becomes
        // "libavcore.so"; a name that already contains ".so" is kept as it is.
        if (libName.indexOf(".so") == -1) {
            libraryName = "lib" + libName + ".so";
        } else {
            libraryName = libName;
        }
        Log.d("reTryLoader", "so库全称：" + libraryName + " PID :" + android.os.Process.myPid());
        // The backup path is the app's data directory plus the file name, for example dataDir +
        // "/libavcore.so", and findSo also writes its extracted copy to this path.
        newLibPath = context.getApplicationInfo().dataDir + "/" + libraryName;
        sandboxPathIsExists = checkSandboxLoaderAndFileIsExists(libName);
        if (!sandboxPathIsExists) {
            Log.d("reTryLoader", "从默认路径loader失败，检测沙箱是否有备份");
            // The backup is only probed when the default load failed; on success libIsExists keeps
            // its earlier static value, which the check below does not need.
            libIsExists = checkSoFileIsExists(newLibPath);
        }
        // Extraction from the APK runs only when both earlier attempts failed; otherwise one of
        // them already loaded the library and the result is true.
        if (!libIsExists && !sandboxPathIsExists) {
            Log.d("reTryLoader", "默认路径和沙箱都无备份，重新copy文件");
            rtIsReload = findSo(context);
        } else {
            rtIsReload = true;
        }

        return rtIsReload;
    }

    /**
     * 在 apk 包的 lib 目录中查找第一个匹配的 .so，复制到数据目录后加载
     */
    private static boolean findSo(Context context) {
        boolean rtState = false;
        try {
            Log.d("reTryLoader", "cpu架构： " + Build.CPU_ABI);
            Log.d("reTryLoader", "sourceDir: " + context.getApplicationContext().getApplicationInfo().sourceDir);
            ZipFile apk = new ZipFile(context.getApplicationContext().getApplicationInfo().sourceDir); //apk包的路径
            Enumeration entries = apk.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement(); //通过循环去读取每一个zipEntry
                InputStream in = apk.getInputStream(entry);
                String fileName = entry.getName();
                // An entry matches only when it lies under lib/, its name contains libraryName,
                // and the device ABI string contains "armeabi" but not "x86". On any other ABI
                // nothing matches and the result stays false. The ABI folder inside lib/ is not
                // compared, so the first match in archive order is used.
                if ((fileName.startsWith("lib/")) && (!Build.CPU_ABI.contains("x86")) && Build.CPU_ABI.contains("armeabi") && (fileName.contains(libraryName))) {
                    Log.d("reTryLoader", "apk包中找到要载入的库： " + fileName);
                    copySoFile(in, newLibPath);
                    try {

                        System.load(newLibPath);
                        Log.d("reTryLoader", "load+" + newLibPath + "+成功");
                        rtState = true;
                    } catch (UnsatisfiedLinkError e) {
                        e.printStackTrace();
                        Log.d("reTryLoader", "load+" + newLibPath + "+失败");
                        rtState = false;
                    }
                    // The loop stops at the first matching entry whether or not its load
                    // succeeded.
                    break;
                }
            }
            apk.close();
        } catch (IOException e) {
            // A failure to open or read the APK gives false.
            rtState = false;
            e.printStackTrace();
        }
        return rtState;
    }

    //把库复制到新的路径下
    private synchronized static void copySoFile(InputStream in,
                                                String newLibPath) {
        // The copy is synchronized on the class, overwrites any existing file, and swallows every
        // exception, so a failed copy only shows up when the following System.load fails.
        OutputStream out = null;
        try {
            out = new FileOutputStream(
                    newLibPath);
            int count = -1;
            byte[] buffer = new byte[1024];
            // Copies in 1024-byte chunks and stops when read returns 0 or -1.
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            in.close();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //使用loader加载指定路径库
    private static boolean checkSoFileIsExists(String fileName) {

        boolean isLoader;
        File file = new File(fileName);
        // A missing file gives false without any load attempt; a file that exists but cannot be
        // linked gives false through the caught UnsatisfiedLinkError.
        if (file.exists()) {
            try {
                System.load(fileName);
                Log.d("reTryLoader", "loadlibrary成功");
                isLoader = true;
            } catch (UnsatisfiedLinkError e) {
                isLoader = false;
                e.printStackTrace();
            }
        } else {
            isLoader = false;
        }
        return isLoader;
    }

    //使用系统默认路径加载库
    private static boolean checkSandboxLoaderAndFileIsExists(String libName) {
        boolean loaded;
        try {
            // Gets the bare name as the caller passed it, and the platform searches the app's
            // native library directories for it.
            System.loadLibrary(libName);
            loaded = true;
            Log.d("reTryLoader", "loadlibrary成功");
        } catch (UnsatisfiedLinkError e) {
            loaded = false;
            e.printStackTrace();
        }
        return loaded;
    }
}
