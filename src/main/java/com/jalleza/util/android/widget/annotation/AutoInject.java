package com.jalleza.util.android.widget.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 *
 * Auto find annotation on class VHolder's filed.
 *
 * AutoInject could annotation on filed which with View's children type. such as TextView,EditText and so on.
 *
 * @see VHolder .
 *
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface AutoInject {
    /**
     * Resource id looked up in the holder's container and assigned to the annotated field.
     */
    public int value();
}
