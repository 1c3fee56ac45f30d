/*
 * Maps bean property names to result columns and Java types for one result class, and caches the
 * setter to call for each property. addMap registers each property once and initMethod then
 * resolves a setter named "set" plus the capitalized property name that takes the property's Java
 * type. SqlStatementBean.getResult reads each mapped column from a cursor and passes the value to
 * the setter returned by getMethod. setClazz and every addMap call must come before initMethod,
 * because initMethod does nothing once any setter is cached.
 */
package com.jalleza.util.android.db.framework.bean;

import com.jalleza.util.android.db.framework.exception.ConflictConfigException;
import com.jalleza.util.android.log.LogUtil;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * 结果对象封装
 * 
 */
public class ResultMappingBean implements Serializable {
	private static final String TAG = ResultMappingBean.class.getName();
	private String                 type;
	private Class                  clazz;
	/**
	 * Keyed by property name, so each property maps to exactly one column.
	 */
	private Map<String, ResultBean> propertiesColumn = new HashMap<String, ResultBean>();
	private Map<String, Method> propertiesMethod = new HashMap<String, Method>();

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Class getClazz() {
		return clazz;
	}

	public void setClazz(Class clazz) {
		this.clazz = clazz;
	}

	public Map<String, ResultBean> getPropertiesColumn() {
		return propertiesColumn;
	}

	/**
	 * A repeated property name throws ConflictConfigException instead of replacing the earlier
	 * column, so a duplicate in the configuration is reported rather than silently lost.
	 */
	public void addMap(String properties, String column, Class javaType, String columnType) throws ConflictConfigException {
		if (propertiesColumn.containsKey(properties)) {
			throw new ConflictConfigException("you add two '" + properties + "' in one item element");
		}
		ResultBean bean = new ResultBean(properties, column, javaType, columnType);
		propertiesColumn.put(properties, bean);
	}

	public ResultBean getColumnByProperties(String properties) {
		return propertiesColumn.get(properties);
	}
	
	/**
	 * The first method stored for a property wins; later calls with the same name are ignored.
	 */
	public void addMethod(String properties, Method method) {
		if (!propertiesMethod.containsKey(properties)) {
			propertiesMethod.put(properties, method);
		}
	}
	
	/**
	 * Example: property "userName" with javaType String resolves setUserName(String).
	 * Locale.ENGLISH keeps the capitalization independent of the device locale. If a setter is
	 * missing, the error is logged and rethrown unchecked, so a bad mapping fails at setup instead
	 * of during row reading.
	 */
	public static boolean initMethod(ResultMappingBean bean) {
		// The setter cache is filled only when it is empty, so repeated calls are cheap, but
		// properties added after the first run get no setter.
		if (bean.propertiesMethod.size() == 0) {
			Iterator<String> iterator = bean.propertiesColumn.keySet().iterator();
			while (iterator.hasNext()) {
				String properties = iterator.next();
				ResultBean tmp = bean.propertiesColumn.get(properties);
				String methodName = "set" + properties.substring(0, 1).toUpperCase(Locale.ENGLISH) + properties.substring(1);
				try {
					Method method = bean.clazz.getMethod(methodName, tmp.getJavaType());
					bean.propertiesMethod.put(properties, method);
				} catch (Exception e) {
					LogUtil.e(TAG, e.toString(), e);
					throw new RuntimeException(e);
				}
			}
		}
		return true;
	}

	public ResultBean getMap(String properties) {
		return propertiesColumn.get(properties);
	}
	
	public Method getMethod(String properties) {
		return propertiesMethod.get(properties);
	}

	/**
	 * One mapping entry: the bean property, the column it is read from, and the Java type that
	 * picks the cursor getter and the setter parameter type.
	 */
	public static class ResultBean implements Serializable {
		private String properties;
		private String column;
		private Class  javaType;
		private String columnType;
		
		public ResultBean() {

		}
		
		public ResultBean(String properties, String column, Class javaType, String columnType) {
			this.properties = properties;
			this.column = column;
			this.javaType = javaType;
			this.columnType = columnType;
		}
		
		public String getProperties() {
			return properties;
		}

		protected void setProperties(String properties) {
			this.properties = properties;
		}

		public String getColumn() {
			return column;
		}

		protected void setColumn(String column) {
			this.column = column;
		}

		public Class getJavaType() {
			return javaType;
		}

		protected void setJavaType(Class javaType) {
			this.javaType = javaType;
		}

		public String getColumnType() {
			return columnType;
		}

		public void setColumnType(String columnType) {
			this.columnType = columnType;
		}

	}
}
