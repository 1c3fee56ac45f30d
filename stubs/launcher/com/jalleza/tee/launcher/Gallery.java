// Stand-in for the device's media store (camera and album pictures in tests).
package com.jalleza.tee.launcher;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the device's media store, registered by a test as the "media" provider: it answers
 * scan_file (Android turns the camera's file:// EXTRA_OUTPUT into a media Uri for apps targeting SDK &lt; 30)
 * and the DATA path of a picture picked from the album.
 */
public class Gallery extends ContentProvider {
    private static final List<String> PATHS = new ArrayList<String>();

    /** The media Uri of a picture file, as the album app answers a pick. */
    public static synchronized Uri add(String path) {
        PATHS.add(path);
        return Uri.parse("content://media/external/images/media/" + PATHS.size());
    }

    public static synchronized String path(Uri uri) {
        return PATHS.get(Integer.parseInt(uri.getLastPathSegment()) - 1);
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle out = new Bundle();
        if ("scan_file".equals(method)) {
            out.putParcelable(Intent.EXTRA_STREAM, add(arg));
        }
        return out;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        // Each query answers only the DATA column, holding the path behind the Uri's number,
        // whatever projection, selection or sort is passed; Android's media store returns the
        // columns asked for and applies the selection.
        MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
        c.addRow(new Object[] {path(uri)});
        return c;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return "image/png";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
