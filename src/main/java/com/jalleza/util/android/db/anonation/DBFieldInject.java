/*
 * Marks static fields that BaseDB fills from a properties file, keyed by field name.
 */
package com.jalleza.util.android.db.anonation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Runtime retention lets BaseDB find it through getAnnotation.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface DBFieldInject {
    
    public String value() default "FIELD_NAME";//字段名称
    
}
