/*
 * Loads a java.util.Properties set from a named raw resource, a caller's stream or a file, and
 * serves typed lookups from it. Load failures are only logged and leave the set empty, so later
 * lookups fall back to their defaults or throw. Each getter checks containsKey before reading; the
 * one-argument forms throw IllegalArgumentException naming the missing key.
 */
package com.jalleza.util.android.bean;

import com.jalleza.util.android.base.BaseApplication;
import com.jalleza.util.android.file.FileUtil;
import com.jalleza.util.android.log.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

public class RawPropertiesBean {
	private static final String TAG = RawPropertiesBean.class.getName();

	private Properties properties = new Properties();

	public RawPropertiesBean(String propertiesName) {
		InputStream is = null;
		try {
			// getIdentifier returns 0 for an unknown name, and openRawResource then throws; the
			// catch below logs that.
			int id = BaseApplication.getInstance().getResources().getIdentifier(propertiesName, "raw", BaseApplication.getInstance().getPackageName());
			is = BaseApplication.getInstance().getResources().openRawResource(id);
			init(is);
		} catch (Exception e) {
			LogUtil.e(TAG, e.toString(), e);
		} finally {
			FileUtil.closeQuietly(is);
		}
	}

	/**
	 * The caller owns this stream: it is read here but not closed.
	 */
	public RawPropertiesBean(InputStream is) {
		init(is);
	}

	public RawPropertiesBean(File propertiesFile) {
		InputStream is = null;
		try {
			properties = new Properties();
			is = new FileInputStream(propertiesFile);
			init(is);
		} catch (Exception e) {
			LogUtil.e(TAG, e.toString(), e);
		} finally {
			FileUtil.closeQuietly(is);
		}
	}

	private void init(InputStream is) {
		try {
			properties.load(is);
		} catch (Exception e) {
			LogUtil.e(TAG, e.toString(), e);
		}
	}

	public Properties getProperties() {
		return properties;
	}

	public boolean getPropertiesBoolean(String key, boolean defaultValue) {
		if (properties.containsKey(key)) {
			// Boolean.valueOf yields true only for "true" in any letter case; any other text gives
			// false.
			return Boolean.valueOf(properties.getProperty(key));
		}
		return defaultValue;
	}

	public int getPropertiesInt(String key, int defaultValue) {
		if (properties.containsKey(key)) {
			// Integer.valueOf throws NumberFormatException on non-numeric text rather than
			// returning the default.
			return Integer.valueOf(properties.getProperty(key));
		}
		return defaultValue;
	}

	public String getProperties(String key, String defaultValue) {
		if (properties.containsKey(key)) {
			return properties.getProperty(key);
		}
		return defaultValue;
	}

	public boolean getPropertiesBoolean(String key) {
		if (properties.containsKey(key)) {
			return Boolean.valueOf(properties.getProperty(key));
		}
		throw new IllegalArgumentException("请在config.properties配置文件中设置属性：" + key);
	}

	public int getPropertiesInt(String key) {
		if (properties.containsKey(key)) {
			return Integer.valueOf(properties.getProperty(key));
		}
		throw new IllegalArgumentException("请在config.properties配置文件中设置属性：" + key);
	}

	public String getProperties(String key) {
		if (properties.containsKey(key)) {
			return properties.getProperty(key);
		}
		throw new IllegalArgumentException("请在config.properties配置文件中设置属性：" + key);
	}
}
