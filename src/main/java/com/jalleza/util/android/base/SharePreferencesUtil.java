/*
 * Reads and writes SharedPreferences by file name through the application Context from
 * BaseApplication.getInstance, so BaseApplication.onCreate must have run first. Every write uses
 * commit. Overloads without a mode use MODE_PRIVATE. put and get pick the typed accessor for
 * Integer, Long, Float, Boolean or String and throw NotSupportTypeException for any other type.
 */
package com.jalleza.util.android.base;

import android.content.Context;
import android.content.SharedPreferences;

public final class SharePreferencesUtil {
	private static final String TAG = SharePreferencesUtil.class.getName();

	private SharePreferencesUtil() {

	}

	public static void putString(String preName, String key, String value, int mode) {
		SharedPreferences share = BaseApplication.getInstance().getSharedPreferences(preName, mode);
		SharedPreferences.Editor editor = share.edit();
		editor.putString(key, value);
		// commit writes synchronously and blocks the caller until the write finishes.
		editor.commit();
	}

	public static void putString(String preName, String key, String value) {
		putString(preName, key, value, Context.MODE_PRIVATE);
	}

	public static void putBoolean(String preName, String key, boolean value, int mode) {
		SharedPreferences share = BaseApplication.getInstance().getSharedPreferences(preName, mode);
		SharedPreferences.Editor editor = share.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public static void putBoolean(String preName, String key, boolean value) {
		putBoolean(preName, key, value, Context.MODE_PRIVATE);
	}

	public static void put(String preName, String key, Object value) throws NotSupportTypeException {
		put(preName, key, value, Context.MODE_PRIVATE);
	}

	public static void put(String preName, String key, Object value, int mode) throws NotSupportTypeException {
		SharedPreferences share = BaseApplication.getInstance().getSharedPreferences(preName, mode);
		SharedPreferences.Editor editor = share.edit();
		// For example, 5 goes through putInt and a Double such as 5.0 reaches the exception. A
		// null value fails every instanceof test, and value.getClass() then throws
		// NullPointerException.
		if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof String) {
			editor.putString(key, (String) value);
		} else {
			throw new NotSupportTypeException(value.getClass());
		}
		editor.commit();
	}

	@SuppressWarnings("unchecked")
	public static <T> T get(String preName, String key, Class<T> clazz, Object defValue) throws NotSupportTypeException {
		// The cast is unchecked, so T must match clazz, or the error surfaces at the caller's
		// assignment.
		return (T) get(preName, key, clazz, defValue, Context.MODE_PRIVATE);
	}

	public static Object get(String preName, String key, Class<?> clazz, Object defaultValue, int mode) throws NotSupportTypeException {
		SharedPreferences share = BaseApplication.getInstance().getSharedPreferences(preName, mode);
		Object value = null;
		// Primitive class tokens such as int.class are accepted as well. The default is cast to
		// the matching wrapper, so an Integer default for a Long key throws ClassCastException,
		// and a null default for a numeric or boolean type throws NullPointerException on
		// unboxing.
		if (clazz == Integer.class || clazz == int.class) {
			value = share.getInt(key, (Integer) defaultValue);
		} else if (clazz == Long.class || clazz == long.class) {
			value = share.getLong(key, (Long) defaultValue);
		} else if (clazz == Float.class || clazz == float.class) {
			value = share.getFloat(key, (Float) defaultValue);
		} else if (clazz == Boolean.class || clazz == boolean.class) {
			value = share.getBoolean(key, (Boolean) defaultValue);
		} else if (clazz == String.class) {
			// Only the String branch accepts a null default.
			value = share.getString(key, (String) defaultValue);
		} else {
			throw new NotSupportTypeException(clazz);
		}
		return value;
	}

	public static class NotSupportTypeException extends Exception {

		private static final long serialVersionUID = -654878623230492011L;

		public NotSupportTypeException() {
			super("this type is not support to write into SharedPreferences");
		}

		/**
		 * The message is built from the rejected class's name.
		 */
		public NotSupportTypeException(Class<?> clazz) {
			super("class" + clazz.getName() + " is not support to write into SharedPreferences");
		}

	}

}
