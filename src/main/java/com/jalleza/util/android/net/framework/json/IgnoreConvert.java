/*
 * Field marker that GsonUtil reads at run time: skip the field on reading or on writing, or give
 * it another JSON name. The defaults leave the field untouched.
 */
package com.jalleza.util.android.net.framework.json;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface IgnoreConvert {

	boolean fromJson() default false;
	boolean toJson() default false;
	String map() default "";
}
