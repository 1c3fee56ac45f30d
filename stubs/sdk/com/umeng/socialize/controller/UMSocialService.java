/*
 * Stand-in for the Umeng social share SDK service com.umeng.socialize.controller.UMSocialService.
 * Nothing leaves the device: directShare writes the shared text to
 * <filesDir>/shares/<PLATFORM>-<n>.txt (UTF-8, empty when the content has no text) and the
 * shared image as PNG bytes to <filesDir>/shares/<PLATFORM>-<n>.png (n = 1, 2, ... first free),
 * then reports status 200 to the listener (500 if the files could not be written).
 * Order: onStart() at once, onComplete(...) posted to the main thread.
 */
package com.umeng.socialize.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMediaObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class UMSocialService {

    private static final String TAG = "UMSocialService(stand-in)";

    private final SocializeConfig config = new SocializeConfig();

    private UMediaObject shareMedia;

    UMSocialService() {
    }

    public SocializeConfig getConfig() {
        return config;
    }

    public void setAppWebSite(String url) {
    }

    public void setShareMedia(UMediaObject media) {
        shareMedia = media;
    }

    public void directShare(Context context, final SHARE_MEDIA platform,
            final SocializeListeners.SnsPostListener listener) {
        if (listener != null) {
            listener.onStart();
        }
        int code;
        try {
            // The files are written on the caller's thread before directShare returns; only
            // onComplete waits for the main thread.
            writeShare(context, platform, shareMedia);
            code = 200;
        } catch (IOException e) {
            Log.e(TAG, "share not written", e);
            code = 500;
        }
        if (listener != null) {
            final int stCode = code;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(platform, stCode, new SocializeEntity());
                }
            });
        }
    }

    private static synchronized void writeShare(Context context, SHARE_MEDIA platform, UMediaObject media)
            throws IOException {
        File dir = new File(context.getFilesDir(), "shares");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot make " + dir);
        }
        int n = 1;
        while (new File(dir, platform.name() + "-" + n + ".txt").exists()) {
            n++;
        }
        String base = platform.name() + "-" + n;
        String text = "";
        Bitmap bitmap = null;
        // The content's own platform is not compared with the platform argument: with a
        // QQShareContent set, a share to SINA is still written as SINA-1.txt, or SINA-3.txt when
        // SINA-1.txt and SINA-2.txt exist.
        if (media instanceof BaseShareContent) {
            BaseShareContent content = (BaseShareContent) media;
            if (content.getShareContent() != null) {
                text = content.getShareContent();
            }
            UMImage image = content.getShareImage();
            if (image != null) {
                bitmap = image.getBitmap();
            }
        }
        if (bitmap != null) {
            OutputStream out = new FileOutputStream(new File(dir, base + ".png"));
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        }
        OutputStream out = new FileOutputStream(new File(dir, base + ".txt"));
        try {
            out.write(text.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }
}
