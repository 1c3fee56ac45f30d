/*
 * Finds the app's storage root once, when the class loads, creates the fixed subdirectories under
 * it and exposes their absolute paths as constants. The remaining methods close streams quietly
 * and read asset files. getRootDir picks the directory, makeDir creates each folder and appends
 * the separator, and getAssertContent uses closeQuietly to release the asset stream on every path.
 * The static block calls methods on BaseApplication.getInstance(), so that instance must exist
 * before this class is first used.
 */
package com.jalleza.util.android.file;

import android.content.Context;
import android.util.Log;

import com.jalleza.util.android.base.BaseApplication;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * File locations of the app and small stream helpers.<br>
 * Every directory lives under the app's external files dir, or its internal files dir when no
 * external storage is present, and is created when this class is loaded. FILE_ROOT and
 * ICON_CACHE_PATH end with '/'.<br>
 * Logger reads LOG_PATH while LogUtil is loaded, so this class must not use LogUtil.
 */
public class FileUtil {

    private static final String TAG = FileUtil.class.getSimpleName();

    /** Root of the app's own files, ends with '/' */
    public static final String FILE_ROOT;
    /** Downloaded and copied packages */
    public static final String CACHE_PATH;
    /** Downloaded update packages */
    public static final String DOWNLOAD_PATH;
    /** Pictures taken, cropped or composed by the app, ends with '/' */
    public static final String ICON_CACHE_PATH;
    /** Log files */
    public static final String LOG_PATH;

    static {
        // Computed once, so every constant shares the same root even if the storage state changes
        // later.
        File root = getRootDir();
        // A null name makes makeDir return the root itself, so FILE_ROOT is the root path plus
        // '/'.
        FILE_ROOT = makeDir(root, null);
        CACHE_PATH = makeDir(root, "cache");
        DOWNLOAD_PATH = makeDir(root, "download");
        ICON_CACHE_PATH = makeDir(root, "icon");
        LOG_PATH = makeDir(root, "log");
    }

    private FileUtil() {
        // do nothing
    }

    private static File getRootDir() {
        Context context = BaseApplication.getInstance();
        File root = null;
        try {
            // Returns null when external storage is unavailable. Any RuntimeException thrown here
            // is logged, and the code falls back below.
            root = context.getExternalFilesDir(null);
        } catch (RuntimeException e) {
            Log.w(TAG, "no external files dir: " + e);
        }
        // Falls back to internal storage when there is no external directory, or when it neither
        // exists nor can be created. isDirectory is checked first, so mkdirs runs only when the
        // directory is missing.
        if (null == root || !(root.isDirectory() || root.mkdirs())) {
            root = context.getFilesDir();
        }
        return root;
    }

    /**
     * Creates root/name (or root itself for a null name) and returns its path ending with '/'.
     */
    private static String makeDir(File root, String name) {
        File dir = null == name ? root : new File(root, name);
        // A failed mkdirs is only logged and the path is still returned, so a constant may name a
        // directory that does not exist.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Log.w(TAG, "can not create " + dir.getAbsolutePath());
        }
        // Example: root /data/x/files with name log gives /data/x/files/log/.
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * Closes the stream and ignores any error. A null stream is ignored.
     */
    public static void closeQuietly(Closeable closeable) {
        // Both checked and unchecked close failures are swallowed, so this can run in a finally
        // block without hiding the exception already in flight.
        if (null != closeable) {
            try {
                closeable.close();
            } catch (IOException e) {
                // ignore
            } catch (RuntimeException e) {
                // ignore
            }
        }
    }

    /**
     * Opens an asset, e.g. "tee/xxx.zip".
     */
    public static InputStream getAssertInputStream(Context context, String path) throws IOException {
        // The caller owns the returned stream and must close it.
        return context.getAssets().open(path);
    }

    /**
     * The whole text of an asset, read as UTF-8. Returns "" when the asset can not be read.
     */
    public static String getAssertContent(String path) {
        Context context = BaseApplication.getInstance();
        // With no application instance yet, or no path, returns empty text instead of throwing.
        if (null == context || null == path) {
            return "";
        }
        InputStream in = null;
        try {
            in = context.getAssets().open(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buff = new byte[4096];
            int len;
            // Copies in 4096-byte chunks until read returns -1 at end of stream.
            while (-1 != (len = in.read(buff))) {
                out.write(buff, 0, len);
            }
            // Decodes once over all the bytes, so a multi-byte character split across two chunks
            // stays intact.
            return out.toString("UTF-8");
        } catch (IOException e) {
            Log.w(TAG, "can not read asset " + path + ": " + e);
            return "";
        } finally {
            // Runs on success and on failure. It also copes with in still being null when open
            // threw.
            closeQuietly(in);
        }
    }
}
