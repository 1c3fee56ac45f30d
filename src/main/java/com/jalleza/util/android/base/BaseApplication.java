/*
 * Starts the application: on creation it stores itself in a static field, loads the raw config
 * resource through the subclass's config class, turns on StrictMode logging when the debug or demo
 * flag is set, and initialises the database helper when the batis flag is on. The order in
 * onCreate matters, because the last two steps read flags that initConfig fills in.
 */
package com.jalleza.util.android.base;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;

import com.jalleza.util.android.db.framework.DataBaseHelper;
import com.jalleza.util.android.log.LogUtil;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * <div align="left"><b>base application</b></div> <br>
 * General android application config or start up should abstract to here
 */
public abstract class BaseApplication extends Application {
	private static final String TAG = BaseApplication.class.getName();
	private static Application singlon;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before any other step, so that code run during the init steps can already reach the
		// Context through getInstance.
		singlon = this;
		initConfig();
		initErrorTracker();
		initDBConfig();
	}

	private void initConfig() {
		// The name is looked up as a raw resource of this package, so it is a resource name rather
		// than a file path.
		int id = getResources().getIdentifier(getConfigFileName(), "raw", getPackageName());
		InputStream in = getResources().openRawResource(id);
		Class<? extends BaseConfig> c = this.getConfigClass();

		try {
			// getMethod also finds inherited public static methods, so a config class that
			// declares no init of its own runs BaseConfig.init; the null receiver works because
			// init is static.
			Method initMethod = c.getMethod("init", InputStream.class);
			initMethod.invoke(null, in);
		} catch (Exception e) {
			LogUtil.e(TAG, e.toString(), e);
		}
	}

	/** 抽象获取配置文件路径，此方法必须实现 **/
	protected abstract String getConfigFileName();

	/** 抽象获取配置文件配置类名，此方法必须实现 **/
	protected abstract Class<? extends BaseConfig> getConfigClass();

	private void initErrorTracker() {
		boolean isDebug = true;
		boolean isDemo = true;
		try {
			// getField also resolves inherited public fields, so the values BaseConfig.init loaded
			// are read; if reflection fails, both flags stay true.
			Field f = getConfigClass().getField("IS_DEBUG");
			Field f_demo = getConfigClass().getField("IS_DEMO");
			isDebug = f.getBoolean(null);
			isDemo = f_demo.getBoolean(null);
		} catch (Exception e) {
			LogUtil.e(TAG, e.toString(), e);
		}
		if (isDebug || isDemo) {
			// StrictMode exists only from API level 9 on.
			if (Build.VERSION.SDK_INT >= 9) {
				StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build());
				StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build());
			}
		}
	}
	
	private void initDBConfig() {
		if(BaseConfig.NEED_BATIS) {
			DataBaseHelper.getInstance().init(null);
		}
	}

	public static Context getInstance() {
		return singlon;
	}
}
