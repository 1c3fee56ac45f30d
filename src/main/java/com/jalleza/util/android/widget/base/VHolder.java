package com.jalleza.util.android.widget.base;

import android.view.View;

import com.jalleza.util.android.log.LogUtil;
import com.jalleza.util.android.widget.annotation.AutoInject;

import java.lang.reflect.Field;

/**
 *
 * There is a {@code VHolder} class which utilities an inject function by annotation scanner
 * this class uses reflection to inject the annotated view fields from the container.
 *
 * @see AutoInject annotation .
 *
 */
public abstract class VHolder {
    private View container;
    private static final String TAG = VHolder.class.getName();

    /**
     * Injection runs inside the superclass constructor. A subclass field initializer would run
     * afterwards and overwrite the injected view.
     */
    public VHolder(View container) {
        this.container = container;
        autoInject();
    }

    /**
     *
     * Inject current container field For annotation {@code AutoInject}
     * then inject by reflect
     *
     */
    private void autoInject() {
        try {
            // Only fields declared by the runtime class are scanned, not those of intermediate
            // superclasses.
            Field[] fileds = this.getClass().getDeclaredFields();
            for (Field field : fileds) {
                AutoInject annotation = field.getAnnotation(AutoInject.class);
                if (null != annotation) {
                    field.setAccessible(true);
                    // A missing id stores null. A field type that does not match the found view
                    // throws IllegalArgumentException.
                    field.set(this, findViewById(annotation.value()));
                }
            }
        } catch (IllegalAccessException e) {
            // An access failure stops injection of the remaining fields.
            LogUtil.e(TAG, e.toString(), e);
        }
    }

    protected View findViewById(int id) {
        return container.findViewById(id);
    }
}
