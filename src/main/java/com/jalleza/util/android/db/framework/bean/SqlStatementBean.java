/*
 * Turns SQL containing #name# placeholders into a "?" statement, builds the bind arguments from a
 * parameter object, and converts cursor rows into result objects. createSqlBean records the
 * placeholder names in order; setParamsClazz and then initMethod resolve getters on a bean
 * parameter class; getParams reads a scalar, a Map or a bean in placeholder order. getResult turns
 * each row either into one scalar read from column 0 or into a new instance filled through the
 * setters of the ResultMappingBean. Date values are converted to milliseconds by SQLite itself, so
 * getResult needs the database that produced the cursor.
 */
package com.jalleza.util.android.db.framework.bean;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.jalleza.util.android.log.LogUtil;
import com.jalleza.util.android.string.StringUtil;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 将sql拆分，剥离复杂的参数
 * 
 */
public class SqlStatementBean implements Serializable {
	private static final String TAG = SqlStatementBean.class.getName();
	private String type; // 类型
	private Class resultClazz;
	public Class getResultClazz() {
		return resultClazz;
	}

	public void setResultClazz(Class resultClazz) {
		this.resultClazz = resultClazz;
	}

	//--------sql信息
	private String sql; // 总sql语句
	private String paramsType; // 参数类型
	private Class paramsClazz;
	private String resultType; // 结果类型
	private List<String> propertiesList = new ArrayList<String>(); // 对应的参数
	/**
	 * Filled by initMethod only for bean parameter classes; scalar and Map parameters are read
	 * without getters.
	 */
	private HashMap<String, Method> methodList = new HashMap<String, Method>(); // 参数对应的取值方法
	private ResultMappingBean mappingBean;

	/**
	 * 新建方法
	 * 
	 * @param sql
	 * @return
	 */
	public static SqlStatementBean createSqlBean(String sql) {
		SqlStatementBean bean = new SqlStatementBean();
		// The reluctant .*? makes "#a# and #b#" yield two names, a and b, rather than one spanning
		// both. Example: "select * from t where id=#id# and name=#name#" gives [id, name] and "...
		// id=? and name=?".
		Pattern pt = Pattern.compile("\\#.*?\\#");
		Matcher m = pt.matcher(sql);
		while (m.find()) {
			// One entry per placeholder, in order, so a name that appears twice fills both of its
			// "?" slots.
			bean.propertiesList.add(m.group(0).replace("#", ""));
		}
		// replaceAll resets the matcher, so every placeholder is replaced even though the loop
		// above has consumed all matches.
		bean.setSql(m.replaceAll("?"));
		return bean;
	}
	
	/**
	 * 初始化
	 * @param bean
	 */
	public static void initMethod(SqlStatementBean bean) {
		// Nothing to resolve without placeholders; the check on methodList below makes a second
		// call a no-op.
		if (bean.propertiesList.size() == 0) {
			return;
		}
		if (bean.methodList.size() != 0) {
			return;
		}
		Iterator<String> iterator = bean.propertiesList.iterator();
		
		while (iterator.hasNext()) {
			String property = iterator.next();		
			try {
				//基本类型直接跳过
				if (bean.paramsClazz.isPrimitive() || isPrimitive(bean.paramsClazz)) {
					continue;
				}
				
				//字典对象直接跳过
				if (Map.class.isAssignableFrom(bean.getParamsClazz())) {
					continue;
				}
				
				//普通java bean，初始化相关数据
				// The field may be declared in a superclass of the parameter class.
				Field field = null;
				// Walks up the hierarchy until the field is found and rethrows
				// NoSuchFieldException once a class without a superclass is reached.
				for (Class owner = bean.paramsClazz; field == null; owner = owner.getSuperclass()) {
					try {
						field = owner.getDeclaredField(property);
					} catch (NoSuchFieldException e) {
						if (owner.getSuperclass() == null) {
							throw e;
						}
					}
				}
				// boolean and Boolean fields use an "is" getter, all others "get"; for example
				// active gives isActive and name gives getName.
				String pre = "get";
				if (Boolean.TYPE != field.getType() && Boolean.class != field.getType()) {
					pre = "get";
				} else {
					pre = "is";
				}
				String methodName = pre + property.substring(0, 1).toUpperCase(Locale.ENGLISH) + property.substring(1);
				// getMethod finds only public methods, inherited ones included, even though the
				// field found above may be private in a superclass.
				bean.methodList.put(property, bean.paramsClazz.getMethod(methodName));
			} catch (Exception e) {
				LogUtil.e(TAG, e.toString(), e);
				throw new RuntimeException(e);
			}
		}
	}
	
	public String getParamsType() {
		return paramsType;
	}

	public void setParamsType(String paramsType) {
		this.paramsType = paramsType;
	}

	public Class getParamsClazz() {
		return paramsClazz;
	}

	public void setParamsClazz(Class paramsClazz) {
		this.paramsClazz = paramsClazz;
	}

	public String getResultType() {
		return resultType;
	}

	public void setResultType(String resultType) {
		this.resultType = resultType;
	}

	public void addProperties(String properties) {
		if (!propertiesList.contains(properties)) {
			propertiesList.add(properties);
		}
	}

	public List<String> getProperties() {
		return propertiesList;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public List<String> getPropertiesList() {
		return propertiesList;
	}

	public ResultMappingBean getMappingBean() {
		return mappingBean;
	}

	public void setMappingBean(ResultMappingBean mappingBean) {
		this.mappingBean = mappingBean;
	}
	
	public HashMap<String, Method> getMethodList() {
		return methodList;
	}
	
	/**
	 * 获取参数
	 * @param paramsObject
	 * @return
	 */
	public String[] getParams(Object paramsObject) {
		// One string per placeholder, so a name used twice fills two slots.
		String[] params = new String[propertiesList.size()];
		if (propertiesList.isEmpty()) {
			return params;
		}
		int index = 0;
		// A scalar parameter fills every slot with the same value; booleans become "1" or "0".
		// Example: two placeholders with parameter 5 give ["5", "5"].
		if (paramsClazz.isPrimitive() || isPrimitive(paramsClazz)) {
			for (; index < params.length; index ++) {
				if (paramsObject instanceof Boolean) {
					params[index] = ((Boolean) paramsObject ? 1 : 0) + "";
				} else {
					params[index] = paramsObject.toString();
				}
			}
			return params;
		} 
		
		if (Map.class.isAssignableFrom(paramsClazz)) {
			for (; index < params.length; index ++) {
				// Values are looked up by placeholder name; a missing key or null value becomes an
				// empty string.
				Object tmp = ((Map)paramsObject).get(propertiesList.get(index));
				params[index] = tmp == null ? "" : (tmp instanceof Boolean ? (((Boolean)tmp ? 1 : 0) + "") : tmp.toString());
			}
		} else {
			try {
				Iterator<String> iterator = propertiesList.iterator();
				while (iterator.hasNext()) {
					String property = iterator.next();
					Object tmp = null;
					// A null bean gives an empty string for every slot.
					if (paramsObject == null) {
						tmp = null;
					} else {
						// Relies on initMethod having stored a getter for every property.
						tmp = methodList.get(property).invoke(paramsObject);
					}
					params[index] = tmp == null ? "" : (tmp instanceof Boolean ? (((Boolean)tmp ? 1 : 0) + "") : tmp.toString());
					index++;
				}
			} catch (Exception e) {
				LogUtil.e(TAG, e.toString(), e);
				throw new RuntimeException(e);
			}
		}
		return params;
	}
	
	/**
	 * 是否基本类型
	 * @param clazz
	 * @return
	 */
	public static boolean isPrimitive(Class clazz) {
		// isAssignableFrom also accepts subclasses, so any Date subclass or CharSequence
		// implementation counts as a single value here.
		return   Integer.class.isAssignableFrom(clazz) 
				|| Float.class.isAssignableFrom(clazz)
				|| Long.class.isAssignableFrom(clazz)
				|| Double.class.isAssignableFrom(clazz)
				|| Character.class.isAssignableFrom(clazz)
				|| CharSequence.class.isAssignableFrom(clazz)
				|| String.class.isAssignableFrom(clazz)
				|| Boolean.class.isAssignableFrom(clazz)
				|| Byte.class.isAssignableFrom(clazz)
				|| Date.class.isAssignableFrom(clazz);
	}
	
	/**
	 * 获取结果集
	 * @param db
	 * @param cursor
	 * @return
	 */
	public List<Object> getResult(SQLiteDatabase db, Cursor cursor) {
		List<Object> result;
		// With no result configuration the cursor is not read and an empty list is returned.
		if (StringUtil.isEmpty(resultType) && mappingBean == null && resultClazz == null) {
			result = new ArrayList<Object>();
		} else {
			result = new ArrayList<Object>();
			try {
				if (cursor.moveToFirst()) {
					do {
						//基本类型
						if (resultClazz != null && (resultClazz.isPrimitive() || isPrimitive(resultClazz))) {
							if (Integer.TYPE == resultClazz || Integer.class == resultClazz) {
								result.add(cursor.getInt(0));
							} else if (Float.TYPE == resultClazz || Float.class == resultClazz) {
								result.add(cursor.getFloat(0));
							} else if (Double.TYPE == resultClazz || Double.class == resultClazz) {
								result.add(cursor.getDouble(0));
							} else if (Long.TYPE == resultClazz || Long.class == resultClazz) {
								result.add(cursor.getLong(0));
							} else if (Boolean.TYPE == resultClazz || Boolean.class == resultClazz) {
								// True when the column holds an integer above zero or the text
								// "true".
								result.add(cursor.getInt(0) > 0 || "true".equals(cursor.getString(0)));
							} else if (Byte.TYPE == resultClazz || Byte.class == resultClazz) {
								// Byte results are added as Integer values and Character results
								// as strings.
								result.add(cursor.getInt(0));
							} else if (Character.TYPE == resultClazz || Character.class == resultClazz){
								result.add(cursor.getString(0));
							} else if (Date.class == resultClazz){
								// A null column adds a null element instead of a Date.
								result.add(cursor.isNull(0) ? null : new Date(getDateTime(db, cursor.getString(0))));
							} else {
								result.add(cursor.getString(0));
							}
						} else { // 普通javabean
							// Needs a mapping bean whose class has an accessible no-argument
							// constructor and whose setters were resolved by
							// ResultMappingBean.initMethod.
							Object tmp = mappingBean.getClazz().newInstance();
							Iterator<String> iterator = mappingBean.getPropertiesColumn().keySet().iterator();
							while (iterator.hasNext()) {
								String properties = iterator.next();
								ResultMappingBean.ResultBean bean = mappingBean.getColumnByProperties(properties);
								// Columns are found by name, so the query must select every mapped
								// column; a missing one throws.
								int index = cursor.getColumnIndex(bean.getColumn());
								if (index < 0) {
									throw new RuntimeException("the result of " + sql + "do not contain column: " + bean.getColumn());
								}
								Class clazz = bean.getJavaType();
								Object o;
								if (Integer.TYPE == clazz || Integer.class == clazz) {
									o = cursor.getInt(index);
								} else if (Float.TYPE == clazz || Float.class == clazz) {
									o = cursor.getFloat(index);
								} else if (Double.TYPE == clazz || Double.class == clazz) {
									o = cursor.getDouble(index);
								} else if (Long.TYPE == clazz || Long.class == clazz) {
									o = cursor.getLong(index);
								} else if (Boolean.TYPE == clazz || Boolean.class == clazz) {
									o = cursor.getInt(index) > 0 || "true".equals(cursor.getString(index));
								} else if (Date.class == clazz) {
									o = cursor.isNull(index) ? null : new Date(getDateTime(db, cursor.getString(index)));
								} else {
									o = cursor.getString(index);
								}
								// Boxed values such as Integer are unboxed by reflection when the
								// setter takes a primitive.
								mappingBean.getMethod(properties).invoke(tmp, o);
							}
							result.add(tmp);
						}
					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
				LogUtil.e(TAG, e.toString(), e);
				throw new RuntimeException(e);
			}
		}
		return result;
	}

	// 借助临时表由sqlite把日期字符串转换为毫秒数
	private long getDateTime(SQLiteDatabase db, String date) {
		long result = 0;
		try {
			// The table is created only once per connection and emptied after each use, so the
			// limit 1 query reads the value just inserted.
			db.execSQL("create temp table if not exists android_temp(time date)");
			db.execSQL("insert into android_temp values(?)", new Object[] { date });
			// strftime('%s') yields whole Unix seconds, so the multiplication by 1000 gives
			// milliseconds with no sub-second part. Example: "1970-01-02" gives 86400, stored as
			// 86400000.
			Cursor cursor = db.rawQuery("select strftime('%s', time) from android_temp limit 1", null);
			if (cursor.moveToFirst()) {
				result = cursor.getLong(0) * 1000;
			}
			cursor.close();
			db.execSQL("delete from android_temp where 1 = 1");
		} catch (SQLException e) {
			// A failed conversion is logged and 0 is returned.
			LogUtil.e(TAG, e.getLocalizedMessage(), e);
		}
		return result;
	}
	
	/**
	 * 是否有结果集
	 * @return
	 */
	public boolean isNeedResult() {
		// && binds tighter than ||, so this is true when resultType is non-empty and a mapping
		// bean is set, or when resultClazz alone is set.
		return StringUtil.isNotEmpty(resultType) && mappingBean != null || resultClazz != null;
	}
}
