/*
 * Stand-in for the Umeng social share SDK class com.umeng.socialize.media.UMImage: holds the
 * bitmap to share. getBitmap() is the stand-in's own accessor (used by UMSocialService).
 */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {

    private final Bitmap bitmap;

    /**
     * Kept but never read, so a target URL never reaches a written share.
     */
    private String targetUrl;

    public UMImage(Context context, Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setTargetUrl(String url) {
        targetUrl = url;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
