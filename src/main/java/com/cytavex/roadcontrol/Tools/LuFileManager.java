/*
 * Holds the app's folder paths as static strings, which must be assigned before initLocalDir
 * creates them. The helpers cover existence, delete, copy, path joining, extension checks and
 * unzipping. Copying and unzipping share copyStream and closeQuietly, and their I/O failures are
 * logged and returned as false rather than thrown.
 */
package com.cytavex.roadcontrol.Tools;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The app's local folders (set by LuBasicApplication, each ending in "/") and plain file helpers.
 */
public class LuFileManager {
    private static final String TAG = "LuFileManager";

    /**
     * Each path is empty until it is assigned. createDirectory returns false for an empty string,
     * so initLocalDir logs an error for every path that was never set.
     */
    public static String IMAGE_FILE_PATH = "";
    public static String VIDEO_FILE_PATH = "";
    public static String APP_LOG_PATH = "";
    public static String THUMB_FILE_PATH = "";
    public static String TMP_FILE_PATH = "";
    public static String FIRMWARE_FILE_PATH = "";
    public static String GPS_FILE_PATH = "";

    /**
     * These are matched against the lowercased text after the last dot.
     */
    private static final String[] VIDEO_EXTS = {"mp4", "mov", "ts", "avi", "mkv", "3gp"};
    private static final String[] IMAGE_EXTS = {"jpg", "jpeg", "png", "bmp", "gif"};

    /**
     * Creates every local folder that is still missing. The path fields must be set first.
     */
    public static void initLocalDir(Context context) {
        String[] dirs = {IMAGE_FILE_PATH, VIDEO_FILE_PATH, APP_LOG_PATH, THUMB_FILE_PATH,
                TMP_FILE_PATH, FIRMWARE_FILE_PATH, GPS_FILE_PATH};
        for (String dir : dirs) {
            if (!createDirectory(dir)) {
                LuLog.e(TAG, "can not create folder " + dir);
            }
        }
    }

    public static boolean createDirectory(String path) {
        if (path == null || path.length() == 0) return false;
        File dir = new File(path);
        // Returns true if the folder already exists or mkdirs creates it together with its
        // parents. A plain file at the path gives false.
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean isExist(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean deleteFile(String path) {
        if (path == null || path.length() == 0) return false;
        File file = new File(path);
        // A missing file gives false, the same as a failed delete.
        return file.exists() && file.delete();
    }

    public static boolean copyFile(File src, File dst) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            copyStream(in, out);
            return true;
        } catch (IOException e) {
            LuLog.e(TAG, "copy " + src + " to " + dst + " failed", e);
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /** "a/b/c.mp4" gives "c.mp4". */
    public static String lastPathComponent(String path) {
        // Without a slash, lastIndexOf gives -1 and the whole string is returned. A trailing slash
        // gives "".
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** Joins a folder and a name with exactly one "/". */
    public static String appendingPathComponent(String path, String component) {
        // "a/" plus "b" and "a" plus "b" both give "a/b". A leading slash on the component is
        // kept: "a/" plus "/b" gives "a//b".
        if (path.endsWith("/")) {
            return path + component;
        }
        return path + "/" + component;
    }

    public static boolean isVideo(String fileName) {
        return hasExtension(fileName, VIDEO_EXTS);
    }

    public static boolean isImage(String fileName) {
        return hasExtension(fileName, IMAGE_EXTS);
    }

    private static boolean hasExtension(String fileName, String[] exts) {
        if (fileName == null) return false;
        // "clip.MP4" gives "mp4", which is a video. "x.tar.gz" gives "gz". No dot gives false, and
        // "name." gives an empty extension, which matches nothing.
        int dot = fileName.lastIndexOf('.');
        if (dot < 0) return false;
        String ext = fileName.substring(dot + 1).toLowerCase(Locale.ENGLISH);
        for (String e : exts) {
            if (e.equals(ext)) return true;
        }
        return false;
    }

    /**
     * Unzips zipPath into folderPath as its entries name them; a firmware package holds one top
     * folder named like the zip. Returns false when the archive can not be read or written out.
     */
    public static boolean upZipFile(String zipPath, String folderPath) {
        ZipFile zip = null;
        try {
            zip = new ZipFile(zipPath);
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Each entry name is resolved relative to folderPath, subfolders included.
                File out = new File(folderPath, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parent folders are made here because an archive may list files without listing
                // their folder entries.
                out.getParentFile().mkdirs();
                InputStream in = zip.getInputStream(entry);
                OutputStream os = new FileOutputStream(out);
                // Both streams are closed even when a copy fails. The exception then reaches the
                // outer catch, which returns false and leaves the entries already written in
                // place.
                try {
                    copyStream(in, os);
                } finally {
                    closeQuietly(in);
                    closeQuietly(os);
                }
            }
            return true;
        } catch (IOException e) {
            LuLog.e(TAG, "unzip " + zipPath + " failed", e);
            return false;
        } finally {
            closeQuietly(zip);
        }
    }

    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[64 * 1024];
        int n;
        // Copies in 64 KB chunks until read returns -1.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        out.flush();
    }

    /**
     * Errors from close are swallowed so that cleanup never replaces the result.
     */
    private static void closeQuietly(java.io.Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }
}
