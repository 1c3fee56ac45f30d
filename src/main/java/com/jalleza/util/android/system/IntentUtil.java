/*
 * Keeps a process-wide list of Activities so the app can finish all of them at once. Activities
 * add and remove themselves through the single instance. appExit finishes every Activity still
 * referenced and then empties the list. Weak references keep the list from holding Activities
 * alive once the system drops them.
 */
package com.jalleza.util.android.system;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 用于登入登出的记录管理，注销是需要退出应用
 * 
 * @file name : IntentUtil.java
 * @class name: IntentUtil
 * 
 */
public class IntentUtil {
    private static IntentUtil instance;
    private List<WeakReference<Activity>> actRecords;
    /*
     * true 正在进行退出；false正常状态
     */
    private boolean exitSign = false;

    private IntentUtil() {
        this.actRecords = new ArrayList<WeakReference<Activity>>();
    }

    public static IntentUtil getInstance() {
        if (null == instance) {
            instance = new IntentUtil();
        }

        return instance;
    }

    /**
     * 添加activity记录
     * 
     * @param record
     */
    public void addActivityRecord(Activity record) {
        // While appExit is running, adds and removes are ignored, so the list does not change
        // during its loop.
        if (!exitSign) {
            actRecords.add(new WeakReference<Activity>(record));
        }
    }

    /**
     * 删除记录
     * 
     * @param record
     */
    public void removeActiviyRecord(Activity record) {
        if (!exitSign) {
            // i advances only when an entry is kept, because remove shifts the later entries down.
            // Entries whose Activity has been collected are removed along with those equal to
            // record.
            for (int i = 0; i < actRecords.size();) {
                WeakReference<Activity> tmp = actRecords.get(i);
                if (null != tmp.get() && !tmp.get().equals(record)) {
                    ++i;
                } else {
                    actRecords.remove(i);
                }
            }
        }
    }

    /**
     * 退出应用
     */
    public void appExit() {
        exitSign = true;
        for (WeakReference<Activity> tmp : actRecords) {
            if (null != tmp.get()) {
                tmp.get().finish();
            }
        }

        actRecords.clear();

        exitSign = false;
    }
}
