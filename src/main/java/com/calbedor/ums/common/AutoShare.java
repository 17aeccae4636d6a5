/*
 * Stores two identifier strings as small XML files in a fixed directory on external storage. Each
 * public reader or writer hands off to a private pair: writeXMLKey and readXMLKey for the device
 * id file, and writeSubKey and readSubKey for the sub-device id file. Both readers pass the open
 * stream to pullxml. Writers rebuild their file from scratch as a PV root wrapping one key
 * element, so each file holds only the last value written for its single key. Readers return ""
 * when the file is absent or reading fails, and otherwise whatever pullxml yields.
 */
package com.calbedor.ums.common;

import android.content.Context;
import android.os.Environment;
import android.util.Xml;

import com.calbedor.ums.exception.AutoShareCreateException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class AutoShare {
    /**
     * File names and directory are joined by the path helpers below. The two values use separate
     * files because each write replaces a whole file.
     */
    private static String autoShareXMLFileName = "autoshare.data";
    private static String autoShareSubFileName = "autoshare.sub.data";
    private static String autoShareDir = "autohome";

    /**
     * Returns "" when the device id file is missing or cannot be read. It returns null when the
     * file parses but has no deviceid element inside PV.
     */
    public static String readDeviceId() {
        return readXMLKey("deviceid");
    }

    /**
     * Returns true only if writeXMLKey finished without throwing. Any failure, including storage
     * that checkExternalWritable reports as not writable, is logged and reported as false instead
     * of propagating.
     */
    public static boolean writeDeviceId(Context context, String val) {
        boolean bResult = false;
        try {
            writeXMLKey(context, "deviceid", val);
            bResult = true;
        } catch (Exception ex) {
            LogUtil.printError("UMS_AutoShare_writeDeviceId", "AutoShare.writeKey Exception: " + ex.getMessage(), ex);
        }
        return bResult;
    }

    /**
     * Same "" and null outcomes as readDeviceId, but read from the sub file.
     */
    public static String readSubDeviceId() {
        return readSubKey("subdeviceid");
    }

    /**
     * Returns true only if writeSubKey did not throw. The sub file is separate, so this never
     * changes the device id file.
     */
    public static boolean writeSubDeviceId(Context context, String val) {
        boolean bResult = false;
        try {
            writeSubKey(context, "subdeviceid", val);
            bResult = true;
        } catch (Exception ex) {
            LogUtil.printError("UMS_AutoShare_writeSubDeviceId", "AutoShare.writeKey Exception: " + ex.getMessage(), ex);
        }
        return bResult;
    }

    /**
     * Replaces the device id file with a new XML document holding one element named key inside a
     * PV root. For example, key deviceid and val abc produce PV wrapping deviceid with text abc.
     * Every failure is logged and rethrown as AutoShareCreateException, which writeDeviceId turns
     * into false.
     */
    private static void writeXMLKey(Context context, String key, String val) throws Exception {
        if (!PackageUtil.checkExternalWritable(context)) {
            throw new AutoShareCreateException("External Strorage UnMounted");
        }

        File fileDir = new File(getShareDir());
        if (fileDir.exists()) {
            LogUtil.printLog("UMS_AutoShare_writeKey", "fileDir exist: " + fileDir);
        } else {
            // If the directory cannot be made, createNewFile below throws, and that is reported as
            // AutoShareCreateException.
            fileDir.mkdirs();
        }
        File newXMLFile = new File(getShareXMLFileFull());
        if (newXMLFile.exists()) {
            LogUtil.printLog("UMS_AutoShare_writeKey", "newXMLFile exist: " + newXMLFile);
        } else {
            try {
                newXMLFile.createNewFile();
            } catch (IOException e) {
                LogUtil.printError("UMS_AutoShare_writeKey", "IOException: " + e.getMessage(), e);
                throw new AutoShareCreateException("Create File IOException");
            }
        }
        FileOutputStream fos = null;
        XmlSerializer serializer = null;
        try {
            // The stream opens without append, which truncates earlier content, so the file never
            // gathers several PV roots.
            fos = new FileOutputStream(newXMLFile);

            serializer = Xml.newSerializer();
            serializer.setOutput(fos, "UTF-8");
            serializer.startDocument(null, Boolean.valueOf(true));
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            serializer.startTag(null, "PV");
            serializer.startTag(null, key);
            // The serializer escapes XML special characters in val, so the value reads back
            // unchanged through pullxml.
            serializer.text(val);
            serializer.endTag(null, key);
            serializer.endTag(null, "PV");
            serializer.endDocument();
        } catch (FileNotFoundException e) {
            LogUtil.printError("UMS_AutoShare_writeKey", "FileNotFoundException: " + e.getMessage(), e);
            throw new AutoShareCreateException("FileNotFoundException for " + getShareXMLFileFull());
        } catch (Exception e) {
            LogUtil.printError("UMS_AutoShare_writeKey", "XmlSerializer Params Exception: " + e.getMessage(), e);
            throw new AutoShareCreateException("XmlSerializer Exception");
        } finally {
            // Flushing before close pushes output still buffered in the serializer into fos.
            // Errors here are only logged, so an exception already thrown in the try block still
            // propagates.
            if (serializer != null) {
                try {
                    serializer.flush();
                } catch (IOException ex1) {
                    LogUtil.printError("UMS_AutoShare_writeKey", "XmlSerializer flush Exception: " + ex1.getMessage(), ex1);
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ex1) {
                    LogUtil.printError("UMS_AutoShare_writeKey", "FileOutputStream close IOException: " + ex1.getMessage(), ex1);
                }
            }
        }
    }

    /**
     * Same steps as writeXMLKey, but aimed at the sub file.
     */
    private static void writeSubKey(Context context, String key, String val) throws Exception {
        if (!PackageUtil.checkExternalWritable(context)) {
            throw new AutoShareCreateException("External Strorage UnMounted");
        }

        File fileDir = new File(getShareDir());
        if (fileDir.exists()) {
            LogUtil.printLog("UMS_AutoShare_writeSubKey", "fileDir exist: " + fileDir);
        } else {
            fileDir.mkdirs();
        }
        File newSubFile = new File(getShareSubFileFull());
        if (newSubFile.exists()) {
            LogUtil.printLog("UMS_AutoShare_writeSubKey", "newSubFile exist: " + newSubFile);
        } else {
            try {
                newSubFile.createNewFile();
            } catch (IOException e) {
                LogUtil.printError("UMS_AutoShare_writeSubKey", "IOException: " + e.getMessage(), e);
                throw new AutoShareCreateException("Create File IOException");
            }
        }
        FileOutputStream fos = null;
        XmlSerializer serializer = null;
        try {
            fos = new FileOutputStream(newSubFile);

            serializer = Xml.newSerializer();
            serializer.setOutput(fos, "UTF-8");
            serializer.startDocument(null, Boolean.valueOf(true));
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            serializer.startTag(null, "PV");
            serializer.startTag(null, key);
            serializer.text(val);
            serializer.endTag(null, key);
            serializer.endTag(null, "PV");
            serializer.endDocument();
        } catch (FileNotFoundException e) {
            LogUtil.printError("UMS_AutoShare_writeSubKey", "FileNotFoundException: " + e.getMessage(), e);
            throw new AutoShareCreateException("FileNotFoundException for " + getShareXMLFileFull());
        } catch (Exception e) {
            LogUtil.printError("UMS_AutoShare_writeSubKey", "XmlSerializer Params Exception: " + e.getMessage(), e);
            throw new AutoShareCreateException("XmlSerializer Exception");
        } finally {
            if (serializer != null) {
                try {
                    serializer.flush();
                } catch (IOException ex1) {
                    LogUtil.printError("UMS_AutoShare_writeSubKey", "XmlSerializer flush Exception: " + ex1.getMessage(), ex1);
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ex1) {
                    LogUtil.printError("UMS_AutoShare_writeSubKey", "FileOutputStream close IOException: " + ex1.getMessage(), ex1);
                }
            }
        }
    }

    /**
     * Opens the device id file and lets pullxml look for key. The early return for a missing file
     * and the final return after a caught exception both give "", while a null from pullxml passes
     * straight through.
     */
    private static String readXMLKey(String key) {
        File newXMLFile = new File(getShareXMLFileFull());
        if (!newXMLFile.exists()) return "";
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(newXMLFile);
            return pullxml(fis, key);
        } catch (FileNotFoundException ex) {
            LogUtil.printError("UMS_AutoShare_readKey", "FileNotFoundException: " + ex.getMessage(), ex);
        } catch (Exception ex) {
            LogUtil.printError("UMS_AutoShare_readKey", "Exception: " + ex.getMessage(), ex);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    LogUtil.printError("UMS_AutoShare_readKey", "FileInputStream Close IOException: " + e.getMessage(), e);
                }
            }
        }

        return "";
    }

    /**
     * Mirror of readXMLKey over the sub file, with the same "" and null outcomes.
     */
    private static String readSubKey(String key) {
        File newSubFile = new File(getShareSubFileFull());
        if (!newSubFile.exists()) return "";
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(newSubFile);
            return pullxml(fis, key);
        } catch (FileNotFoundException ex) {
            LogUtil.printError("UMS_AutoShare_readSubKey", "FileNotFoundException: " + ex.getMessage(), ex);
        } catch (Exception ex) {
            LogUtil.printError("UMS_AutoShare_readSubKey", "Exception: " + ex.getMessage(), ex);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    LogUtil.printError("UMS_AutoShare_readSubKey", "FileInputStream Close IOException: " + e.getMessage(), e);
                }
            }
        }

        return "";
    }

    /**
     * All three paths are recomputed on each call from the current external storage root.
     */
    private static String getShareDir() {
        return Environment.getExternalStorageDirectory() + File.separator + autoShareDir;
    }

    private static String getShareXMLFileFull() {
        return getShareDir() + File.separator + autoShareXMLFileName;
    }

    private static String getShareSubFileFull() {
        return getShareDir() + File.separator + autoShareSubFileName;
    }

    /**
     * Walks pull events until the PV start tag, then scans inside PV for a start tag named key and
     * returns the text of the event right after it. For a file holding PV wrapping deviceid with
     * text abc, looking up deviceid finds the tag, next() lands on the text event, and "abc" is
     * returned. If PV closes or the document ends first, the result stays null.
     */
    private static String pullxml(InputStream is, String key) throws Exception {
        String strResult = null;

        XmlPullParser xmlPullParser = Xml.newPullParser();
        xmlPullParser.setInput(is, "UTF-8");

        Integer eventType = xmlPullParser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if (xmlPullParser.getName().equals("PV")) {
                        eventType = xmlPullParser.next();        // goto key tag

                        while (eventType != XmlPullParser.END_DOCUMENT) {
                            switch (eventType) {
                                case XmlPullParser.START_TAG:
                                    if (xmlPullParser.getName().equals(key)) {
                                        eventType = xmlPullParser.next();  // goto text
                                        // Takes whatever event follows the key tag, which in files
                                        // written by writeXMLKey is the value text.
                                        strResult = xmlPullParser.getText();
                                        return strResult;
                                    }
                                    break;
                                case XmlPullParser.END_TAG:
                                    // Only the closing PV tag ends the search. Other end tags,
                                    // such as those of other keys, are passed over.
                                    if (xmlPullParser.getName().equals("PV")) {
                                        return strResult;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            eventType = xmlPullParser.next();
                        }

                    }
                    break;
                default:
                    break;
            }
            eventType = xmlPullParser.next();
        }

		return strResult;
	}

}
