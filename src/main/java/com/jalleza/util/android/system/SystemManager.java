/*
 * Provides static accessors for device, build, package and service details. Most read Build or
 * Environment directly. The rest get their Context from BaseApplication.getInstance(), so that
 * instance must exist before they are called. The version, package-name and signature getters all
 * share getAppInfo, which returns null when the package lookup fails, and each turns that null
 * into 0, "" or null.
 */
package com.jalleza.util.android.system;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.jalleza.util.android.base.BaseApplication;
import com.jalleza.util.android.base.BaseConfig;

import java.util.List;

public class SystemManager {
    private static final String TAG = SystemManager.class.getName();

    /**
     * 判断sdcard是否可用
     */
    public static boolean isExternalMemoryAvailable() {
        // This is the same test as hasSdCard, except that the state string is compared ignoring
        // case.
        return Environment.getExternalStorageState().equalsIgnoreCase(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * 获取屏幕的分辨率
     */
    public static int[] getScreenSize() {
        // Returns {width, height} in pixels for the current configuration, so the two values
        // follow the display's orientation.
        DisplayMetrics dm = BaseApplication.getInstance().getResources()
                .getDisplayMetrics();
        return new int[] { dm.widthPixels, dm.heightPixels };
    }

    /**
     * 是否为大于等于android 3.0的版本
     */
    public static boolean isAboveHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * 返回系统的构建ID
     */
    public static String getDeviceId() {
        // Build.ID is a build label shared by every device on the same build.
        return Build.ID;
    }

    /**
     * 返回系统版本号
     */
    public static int getSystemVersionCode() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * 返回系统版本
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 返回系统SDK版本号字符串
     */
    public static String getSystemVersionStr() {
        // This is the string form of the API level that getSystemVersionCode returns as an int.
        return Build.VERSION.SDK;
    }

    /**
     * 获取设备型号
     */
    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * 返回应用版本号
     */
    public static int getAppVersionCode() {
        PackageInfo info = getAppInfo();
        // 0 means the package info could not be loaded.
        return null == info ? 0 : info.versionCode;
    }

    /**
     * 返回应用版本
     */
    public static String getAppVersionName() {
        PackageInfo info = getAppInfo();
        return null == info ? "" : info.versionName;
    }

    /**
     * 获取应用的包名
     */
    public static String getAppPackageName() {
        PackageInfo info = getAppInfo();
        return null == info ? "" : info.packageName;
    }

    /**
     * 获取应用的签名信息
     */
    public static Signature[] getAppSignatures() {
        PackageInfo info = getAppInfo();
        return null == info ? null : info.signatures;
    }

    /**
     * 获取应用信息
     */
    public static PackageInfo getAppInfo() {
        PackageInfo info = null;
        PackageManager pm = BaseApplication.getInstance()
                .getPackageManager();
        try {

            // GET_SIGNATURES fills info.signatures for getAppSignatures.
            info = pm.getPackageInfo(BaseApplication.getInstance()
                    .getPackageName(), PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            // 找不到包信息时返回null
        }

        return info;
    }

    /**
     * 获取本组件应用的缓存路径
     */
    public static String getCachePath() {
        // getDir creates the named directory in app-private storage if it is missing, so the
        // returned path exists.
        return BaseApplication.getInstance().getDir(
                BaseConfig.CACHE_PATH, Context.MODE_PRIVATE)
                .getAbsolutePath();
    }

    /**
     * 获取系统的制造商
     */
    public static String getManuFacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * 获取运行服务信息
     */
    public static List<ActivityManager.RunningServiceInfo> getRunningServiceInfos() {
        // Integer.MAX_VALUE asks for every running service rather than a capped number.
        return ((ActivityManager) BaseApplication.getInstance()
                .getSystemService(Context.ACTIVITY_SERVICE))
                .getRunningServices(Integer.MAX_VALUE);
    }

    /**
     * 判断是否有sd卡
     */
    public static boolean hasSdCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * <p>
     * 判断服务是否在运行
     * </p>
     * 
     * @param clazz
     *            Service的class对象
     */
    public static boolean isServiceRunning(Class<? extends Service> clazz) {
        List<ActivityManager.RunningServiceInfo> list = SystemManager.getRunningServiceInfos();

        if (!list.isEmpty()) {
            for (ActivityManager.RunningServiceInfo tmp : list) {
                // A match is made on the fully qualified class name only. A null clazz always
                // gives false.
                if (null != clazz && null != tmp.service
                        && clazz.getName().equals(tmp.service.getClassName())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * <p>
     * 获取Wi-Fi的Mac地址
     * </p>
     */
    public static String getWifiMacAddress() {
        WifiManager wifi = (WifiManager) BaseApplication.getInstance()
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();

        // A null connection info yields "" instead of an address.
        return null != info ? info.getMacAddress() : "";
    }

}
