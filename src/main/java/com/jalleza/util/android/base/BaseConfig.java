/*
 * Holds app-wide settings as public static fields, which init fills from a properties stream. A
 * key missing from the stream leaves its field at its current value. Getters that take a default
 * return it for missing keys, and getters without a default throw IllegalArgumentException. Every
 * getter reads the shared properties, so init must run first, or properties is still null.
 */
package com.jalleza.util.android.base;

import com.jalleza.util.android.file.FileUtil;
import com.jalleza.util.android.log.LogUtil;
import com.jalleza.util.android.net.framework.BaseRequestTask;
import com.jalleza.util.android.string.StringUtil;

import java.io.InputStream;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * <div align="left">配置基类</div>
 * <div align="left">若项目中有特殊配置全部在配置文件中添加，然后重写init()方法，初始化属性</div>
 */
public class BaseConfig {
	private static final String TAG = BaseConfig.class.getName();

	/**
	 * Null until init runs; each init call replaces it with a fresh instance.
	 */
	protected static Properties properties;

	private static Class<BaseRequestTask> requestTask;
	private static Class<BaseRequestTask> testRequestTask;

	/** 是否运行demo **/
	public static boolean IS_DEMO = false;
	/** 是否开启日志 **/
	public static boolean IS_DEBUG = false;
	/** 是否将日志写入sd卡 **/
	public static boolean IS_LOG_ON_SD = false;
	/** 日志是否在控制台输出 **/
	public static boolean IS_LOG_OUT = false;
	/** 程序缓存路径 **/
	public static String CACHE_PATH = "";
	/** 数据库初始化语句路径 **/
	public static String DB_SQL_PATH = "db_sql";
	/** appkey **/
	public static String APPKEY = "";
	/** token **/
	public static String TOKEN = "";
	/** batis配置文件路径 **/
	public static String BATIS_CONFIG_PATH = "";
	/** 是否需要 batis 框架支持，默认false **/
	public static boolean NEED_BATIS = false;

	/**
	 * Creates threads on demand with no upper bound, and reuses idle ones.
	 */
	public static final ExecutorService UNLIMIT_EXECUTOR = Executors.newCachedThreadPool();

	protected BaseConfig() {

	}

	/**
	 * The stream is closed in the finally block even when loading fails. An exception part way
	 * through keeps the fields already assigned and leaves the later ones as they were.
	 */
	public static void init(final InputStream is) {
		properties = new Properties();
		try {
			properties.load(is);
			// Each field passes its own current value as the default. For example, a file with
			// only isDebug=true sets IS_DEBUG to true, and IS_DEMO stays false.
			IS_DEBUG = getPropertiesBoolean("isDebug", IS_DEBUG);
			IS_DEMO = getPropertiesBoolean("isDemo", IS_DEMO);
			IS_LOG_ON_SD = getPropertiesBoolean("isLogOnSd", IS_LOG_ON_SD);
			IS_LOG_OUT = getPropertiesBoolean("isLogOut", IS_LOG_OUT);
			CACHE_PATH = getProperties("cachePath", CACHE_PATH);
			APPKEY = getProperties("appKey", APPKEY);
			DB_SQL_PATH = getProperties("dbSql", DB_SQL_PATH);
			NEED_BATIS = getPropertiesBoolean("needBatis", NEED_BATIS);
			BATIS_CONFIG_PATH = getProperties("dbCondigInitFile", BATIS_CONFIG_PATH);

			String task = getProperties("requestTask", "");
			String testTask = getProperties("testRequestTask", "");

			// An empty or missing name leaves the class field unchanged; an unknown class name
			// throws here and skips the testTask lookup.
			if (StringUtil.isNotEmpty(task)) {
				requestTask = (Class<BaseRequestTask>) Class.forName(task);
			}
			if (StringUtil.isNotEmpty(testTask)) {
				testRequestTask = (Class<BaseRequestTask>) Class.forName(testTask);
			}
		} catch (Exception e) {
			LogUtil.e(TAG, e.toString(), e);
		} finally {
			FileUtil.closeQuietly(is);
		}
	}

	/**
	 * <p>获取请求task</p>
	 * <p>如果是demo直接返回testRequestTask</p>
	 * <p>如果不是demo直接返回requestTask</p>
	 */
	public static Class<BaseRequestTask> getRequestTask() {
		// Returns null when the matching key was absent or empty.
		return IS_DEMO ? testRequestTask : requestTask;
	}

	/**
	 * 根据键，返回，默认值
	 */
	public static boolean getPropertiesBoolean(final String key, final boolean defaultValue) {
		// Boolean.valueOf gives true only for "true" in any letter case, so a value of "yes" reads
		// as false.
		return properties.containsKey(key) ? Boolean.valueOf(properties.getProperty(key)) : defaultValue;
	}

	/**
	 * 根据键，返回，默认值
	 */
	public static int getPropertiesInt(final String key, final int defaultValue) {
		// A non-numeric value such as "12a" throws NumberFormatException instead of returning the
		// default.
		return properties.containsKey(key) ? Integer.valueOf(properties.getProperty(key)) : defaultValue;
	}

	/**
	 * 根据键，返回，默认值
	 */
	public static String getProperties(final String key, final String defaultValue) {
		return properties.containsKey(key) ? properties.getProperty(key) : defaultValue;
	}

	/**
	 * 根据键，返回布尔值
	 */
	public static boolean getPropertiesBoolean(final String key) {
		// Unlike the overloads that take a default, this treats a missing key as a configuration
		// error.
		if (!properties.containsKey(key)) {
			throw new IllegalArgumentException("请在config.properties配置文件中设置属性：" + key);
		}
		return Boolean.valueOf(properties.getProperty(key));
	}

	/**
	 * 根据键，返回数字值
	 */
	public static int getPropertiesInt(final String key) {
		if (!properties.containsKey(key)) {
			throw new IllegalArgumentException("请在config.properties配置文件中设置属性：" + key);
		}
		return Integer.valueOf(properties.getProperty(key));
	}

	/**
	 * 根据键，返回字符串值
	 */
	public static String getProperties(final String key) {
		if (!properties.containsKey(key)) {
			throw new IllegalArgumentException("请在config.properties配置文件中设置属性：" + key);
		}
		return properties.getProperty(key);
	}

}
