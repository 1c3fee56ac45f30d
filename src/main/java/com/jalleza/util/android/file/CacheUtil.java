/*
 * Stores and loads single Java-serialized objects as files in the app's private files directory,
 * and deleteCache removes them. The methods are synchronized on the class, so a save, read and
 * delete never overlap within one process. Failures are printed or logged and swallowed rather
 * than thrown.
 */
package com.jalleza.util.android.file;

import android.content.Context;

import com.jalleza.util.android.log.LogUtil;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class CacheUtil {

    private static final String TAG = CacheUtil.class.getSimpleName();

    /**
     * @param fileName 序列化的缓存文件名称
     */
    private static boolean isCacheFileExists(Context context, String fileName) {
        // getFileStreamPath resolves the name in the directory openFileOutput and openFileInput
        // use, so this checks exactly the file the other methods touch.
        return context.getFileStreamPath(fileName).exists();
    }
    /**
     * @param fileName 序列化的缓存文件名称
     * @param data     需要序列化的对象
     * @param mode     序列化的模式
     */
    public synchronized static void saveCache(Context context, String fileName, Serializable data, int mode) {
        FileOutputStream fos = null ;
        ObjectOutputStream oos = null ;
        try {
            fos = context.openFileOutput(fileName, mode) ;
            oos = new ObjectOutputStream(fos) ;
            try {
                oos.writeObject(data) ;
                oos.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            // Closing oos also closes fos underneath; closing fos separately covers the case where
            // the ObjectOutputStream constructor failed.
            try {
                if (oos != null)
                    oos.close();
                if (fos != null)
                    fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
 
    /**
     * 读取的对象是实现了序列化接口只有的可序列化类，可以是任何的类型，
     * 没有固定类型，直接读取成obj对象，在通过类型转换即可
     * @param fileName 需要反序列化的对象文件
     */
    public synchronized static Object readCache(Context context, String fileName) {
        FileInputStream fis = null ;
        ObjectInputStream ois = null ;
        Object data = null ;
        // Returns null both when the file is missing and when deserialization fails, so null does
        // not tell the two apart.
        if(isCacheFileExists(context, fileName)){
            try {
                fis = context.openFileInput(fileName) ;
                ois = new ObjectInputStream(fis) ;
                data = ois.readObject() ;
            } catch (Exception e) {
                LogUtil.e(TAG, e.getLocalizedMessage(), e);
            } finally{
                FileUtil.closeQuietly(fis);
                FileUtil.closeQuietly(ois);
            }
        }
        return data;
    }

    public synchronized static void deleteCache(Context context, String fileName){
        if(isCacheFileExists(context , fileName)){
            context.deleteFile(fileName);
        }
    }
}
