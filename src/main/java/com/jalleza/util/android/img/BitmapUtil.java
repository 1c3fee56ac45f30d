/*
 * Lazily created singleton with an in-memory bitmap cache sized to one eighth of the heap, plus a
 * disk cache in the app's cache directory opened at construction.
 */
package com.jalleza.util.android.img;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.jalleza.util.android.base.BaseApplication;
import com.jalleza.util.android.log.LogUtil;
import com.jalleza.util.android.system.SystemManager;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;

public class BitmapUtil {

    private static final String TAG = BitmapUtil.class.getSimpleName();

    private final LruCache<String, Bitmap> IMG_CACHE;
    private DiskLruCache DISK_CACHE;

    private static BitmapUtil instance = null;

    private BitmapUtil(){
        //默认分配内存的八分之一用来缓存图片
        final int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024L / 8L);
        IMG_CACHE = new LruCache<String, Bitmap>(cacheSize){
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Reports size in kilobytes to match the limit; a 1000x1000 ARGB_8888 bitmap
                // counts 4000 * 1000 / 1024 = 3906.
                return value.getRowBytes() * value.getHeight() / 1024;
            }
        };
        //硬盘缓存配置
        File cacheFile= BaseApplication.getInstance().getCacheDir();
        try {
            // A changed version code makes DiskLruCache discard existing entries; on failure
            // DISK_CACHE is left null.
            DISK_CACHE = DiskLruCache.open(cacheFile, SystemManager.getAppVersionCode(), cacheSize / 8, cacheSize * 10);
        } catch (IOException e) {
            LogUtil.e(TAG, e.getLocalizedMessage(), e);
            DISK_CACHE = null;
        }
    }

    public static BitmapUtil getInstance(){
        if(instance == null){
            instance = new BitmapUtil();
        }
        return instance;
    }

    public Bitmap getBitMap(String key){
        // LruCache rejects null keys, so a null key returns null instead of throwing.
        return key == null ? null : IMG_CACHE.get(key);
    }

    public void addBitmap(String key, Bitmap value){
        if(key != null && value != null){
            IMG_CACHE.put(key, value);
        }
    }

}
