/*
 * Base class whose constructor fills the subclass's DBFieldInject-marked fields from the asset
 * DB_SQL_PATH/name/name.properties, with name taken from getBDName. Each field gets the value
 * stored under its own field name, or null when absent.
 */
package com.jalleza.util.android.db;

import com.jalleza.util.android.base.BaseApplication;
import com.jalleza.util.android.base.BaseConfig;
import com.jalleza.util.android.bean.RawPropertiesBean;
import com.jalleza.util.android.db.anonation.DBFieldInject;
import com.jalleza.util.android.log.LogUtil;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;

public abstract class BaseDB {
	private static final String TAG = BaseDB.class.getName();
	private static BaseDB instance = null;
	
	/**
	 * getBDName runs before subclass field initializers, so it must not depend on them.
	 */
	protected BaseDB() {
		Field[] fields = getClass().getDeclaredFields();
		try {
			RawPropertiesBean rawPropertiesBean = new RawPropertiesBean(BaseApplication.getInstance().getAssets().open(BaseConfig.DB_SQL_PATH + "/" + getBDName() + "/" + getBDName() + ".properties"));
			for (Field tmp : fields) {
				Annotation a = tmp.getAnnotation(DBFieldInject.class);
				if (a != null) {
					tmp.setAccessible(true);
					// A null target means annotated fields must be static Strings; any failure is
					// logged and skips the remaining fields.
					tmp.set(null, rawPropertiesBean.getProperties(tmp.getName(), null));
					tmp.setAccessible(false);
				}
			}
		} catch (Exception e) {
			LogUtil.e(TAG, e.toString(), e);
		}
	}
	
	/**
	 * <p>Description: 获取数据库名称</p>
	 */
	protected abstract String getBDName();
	
}
