/*
 * Constant holder with a private constructor, so it is never instantiated.
 */
package com.jalleza.tee.android.utils;

/**
 * @Description: app工具
 */
public class AppUtils {
	/**
	 * 共享偏好设置文件名
	 */
	public static final String PERFERENCE_FILE_NAME = "tee";

	private AppUtils() {
	}
}
