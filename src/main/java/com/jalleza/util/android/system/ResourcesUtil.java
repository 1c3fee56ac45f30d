/*
 * Looks up a resource id by reading a public int field, by name, from the given class, and returns
 * 0 when the lookup fails.
 */
package com.jalleza.util.android.system;

import com.jalleza.util.android.log.LogUtil;

import java.lang.reflect.Field;

/**
 * resources entry common operations
 * 
 * @file name : ResourcesUtil.java
 * @class name: ResourcesUtil
 * 
 */
public class ResourcesUtil {
    private static final String TAG = ResourcesUtil.class.getName();

    private ResourcesUtil() {
    }

    /**
     * get res id by res type and res name
     * 
     * @param name
     * @param resCls
     * @return 0 or resource id
     */
    public static int getResId(String name, Class resCls) {
        try {
            // An instance is created only to pass to Field.get. The class needs an accessible
            // no-argument constructor, or the lookup ends in 0.
            Object inst = resCls.newInstance();
            Field field = resCls.getField(name);
            // A field that is not an int makes this cast throw ClassCastException, which reaches
            // the caller.
            return (Integer) field.get(inst);
        } catch (NoSuchFieldException e) {
            LogUtil.e(TAG, e.toString(), e);
        } catch (IllegalAccessException e) {
            LogUtil.e(TAG, e.toString(), e);
        } catch (IllegalArgumentException e) {
            LogUtil.e(TAG, e.toString(), e);
        } catch (InstantiationException e) {
            LogUtil.e(TAG, e.toString(), e);
        }
        return 0;
    }
}
