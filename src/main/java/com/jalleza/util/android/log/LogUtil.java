/*
 * Static facade over one shared Logger created when the class loads, mapping each call to a level;
 * info output is dropped unless BaseConfig.IS_DEBUG is set.
 */
package com.jalleza.util.android.log;

import com.jalleza.util.android.base.BaseConfig;

public class LogUtil {
	
	private static final String TAG = LogUtil.class.getSimpleName();
	
	private static final Logger log = new Logger();
	
	public static void w(String tag, String text){
		log.w(tag, text);
	}
	
	/**
	 * A String argument picks the String overload as the more specific match, so these Object
	 * variants take the tag from other objects.
	 */
	public static void w(Object className, String text){
		log.w(getTag(className), text);
	}
	
	public static void d(String tag, String text){
		log.d(tag, text);
	}
	
	public static void d(Object className, String text){
		log.d(getTag(className), text);
	}
	
	public static void i(String tag, String text){
		if(BaseConfig.IS_DEBUG){
			log.i(tag, text);
		}
	}
	
	public static void i(Object className, String text){
		if(BaseConfig.IS_DEBUG){
			log.i(getTag(className), text);
		}
	}
	
	public static void e(String tag, String text){
		log.e(tag, text);
	}
	
	public static void e(Object className, String text){
		log.e(getTag(className), text);
	}
	
	public static void e(String tag, String text, Throwable e){
		log.e(tag, text, e);
	}
	
	public static void e(Object className, String text, Throwable e){
		log.e(getTag(className), text, e);
	}
	
	
	private static String getTag(Object className){
		// Uses the runtime class's simple name; a null argument throws NullPointerException.
		return className.getClass().getSimpleName();
	}
}
