package com.jalleza.util.android.date;

import android.annotation.SuppressLint;

import com.jalleza.util.android.log.LogUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <p>Title: 时间工具</p>
 * <p>Description: 实现时间格式的处理和获取操作</p>
 */
@SuppressLint("SimpleDateFormat")
public class DateUtil {
	/**
	 * Shared formats use the default locale and time zone at class load. A SimpleDateFormat is not
	 * thread-safe, so every method that uses a shared one holds the class lock.
	 */
	private static final String TAG = DateUtil.class.getName();
	@SuppressLint("SimpleDateFormat")
	public static final SimpleDateFormat FORMAT_YYYYMMDDHHMMSS = new SimpleDateFormat("yyyyMMddHHmmss");
	@SuppressLint("SimpleDateFormat")
	public static final SimpleDateFormat FORMAT1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static final SimpleDateFormat FORMAT2 = new SimpleDateFormat("yyyy-MM-dd");
	public static final SimpleDateFormat FORMAT3 = new SimpleDateFormat("HH:mm:ss");

	private DateUtil() {

	}

	/**
	 * <p>Description: String --> Date HH:mm:ss</p>
	 */
	public static Date formatTime(String str) {
		// The date part of the result is the epoch day.
		return formatDefineTime(str, FORMAT3);
	}

	/**
	 * <p>Description: String --> Date yyyy-MM-dd</p>
	 */
	public static Date formatDate(String str) {
		return formatDefineTime(str, FORMAT2);
	}

	/**
	 * <p>Description: String --> Date yyyy-MM-dd HH:mm:ss</p>
	 */
	public static Date formatDateTime(String str) {
		return formatDefineTime(str, FORMAT1);
	}

	/**
	 * <p>Description: 将时间字符串，按自定义格式转化时间</p>
	 *
	 * @param str 时间字符串
	 * @param dateFormat 转化格式
	 */
	public static synchronized Date formatDefineTime(String str, SimpleDateFormat dateFormat) {
		// Returns null when str does not match. Parsing is lenient, so with FORMAT2 "2020-13-01"
		// yields 2021-01-01.
		Date result = null;
		try {
			// Only ParseException is caught; a null str throws to the caller.
			result = dateFormat.parse(str);
		} catch (ParseException e) {
			LogUtil.e(TAG, e.toString(), e);
		}
		return result;
	}

	/**
	 * <p>Description: 日期按自定义格式转化字符串</p>
	 *
	 * @param dateFormat 转化格式
	 * @param date 日期
	 */
	public static synchronized String getDefineTime(SimpleDateFormat dateFormat, Date date) {
		return dateFormat.format(date);
	}

	/**
	 * <p>Description:  Date --> String FORMAT3 = new SimpleDateFormat("HH:mm:ss")</p>
	 */
	public static String getTime(Date date) {
		return getDefineTime(FORMAT3, date);
	}

	/**
	 * <p>Description: Date --> String FORMAT2 = new SimpleDateFormat("yyyy-MM-dd")</p>
	 */
	public static String getDate(Date date) {
		return getDefineTime(FORMAT2, date);
	}

	/**
	 * <p>Description: Date --> String FORMAT1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")</p>
	 */
	public static String getDateTime(Date date) {
		return getDefineTime(FORMAT1, date);
	}

	/**
	 * <p>Description: 获取当前Date --> String 时间串 FORMAT_YYYYMMDDHHMMSS = new SimpleDateFormat("yyyyMMddHHmmss");</p>
	 */
	public static synchronized String getCurrentDT() {
		// Fixed 14 zero-padded digits, so these strings sort in time order.
		return FORMAT_YYYYMMDDHHMMSS.format(new Date());
	}

	/**
	 * <p>Description: 获取当前Date --> String 时间串 FORMAT1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");</p>
	 */
	public static synchronized String getCurrentDateTime() {
		return FORMAT1.format(new Date());
	}

	/**
	 * <p>Description: 获取当前Date --> String 时间串 FORMAT2 = new SimpleDateFormat("yyyy-MM-dd");</p>
	 */
	public static synchronized String getCurrentDate() {
		return FORMAT2.format(new Date());
	}

	/**
	 * <p>Description: 获取当前Date --> String 时间串 FORMAT3 = new SimpleDateFormat("HH:mm:ss");</p>
	 */
	public static synchronized String getCurrentTime() {
		return FORMAT3.format(new Date());
	}

	/**
	 * <p>Description: 获取当前Date --> String 时间串</p>
	 *
	 * @param dateFormat 转化格式
	 */
	public static synchronized String getCurrentTime(SimpleDateFormat dateFormat) {
		return dateFormat.format(new Date());
	}

	/**
	 * <p>Description: 获取自定义格式的Date --> String 时间串</p>
	 *
	 * @param dateFormatStr 转化格式
	 * @param date 日期
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getTime(String dateFormatStr, Date date){
		// A new format per call; an invalid pattern throws IllegalArgumentException.
		return new SimpleDateFormat(dateFormatStr).format(date);
    }
}
