/*
 * Acts as the process-wide handler for uncaught exceptions. init stores the context and the
 * previous default handler, then installs this instance in their place. On a crash,
 * handleException gathers device info and logs the exception and each of its stack frames. Because
 * handleException returns false, control then passes to the previous handler when there is one.
 * Otherwise the thread waits three seconds and kills the process.
 */
package com.jalleza.util.android.base;

import android.content.Context;
import android.os.Looper;

import com.jalleza.util.android.log.LogUtil;
import com.jalleza.util.android.system.SystemManager;

import java.util.HashMap;

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候,有该类来接管程序,并记录错误日志.
 * 
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	/** Debug Log */
	private static final String TAG = CrashHandler.class.getName();
	/** CrashHandler实例 */
	private static CrashHandler instance = new CrashHandler();
	/** 程序的Context对象 */
	private Context mContext;
	/** 系统默认的UncaughtException处理类 */
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	/** 保证只有一个CrashHandler实例 */
	private CrashHandler() {
	}

	/** 获取CrashHandler实例 ,单例模式 */
	protected static CrashHandler getInstance() {
		return instance;
	}

	/**
	 * Must be called before a crash for this handler to receive it.
	 */
	public void init(Context context) {
		mContext = context;
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// handleException always returns false, so the previous handler is used whenever one
		// exists, and the else branch runs only when none was installed.
		if (!handleException(ex) && mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			try {
				// Pauses for 3000 ms before the process is killed.
				Thread.sleep(3000);
			} catch (Exception e) {
				LogUtil.e(TAG, e.toString(), e);
			}
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}
	}

	private boolean handleException(Throwable ex) {
		if (ex != null) {
			// Starts a background thread that prepares and runs its own message loop; the loop
			// does not return on its own.
			new Thread() {
				@Override
				public void run() {
					Looper.prepare();
					Looper.loop();
				}
			}.start();
			collectDeviceInfo();
			saveCrashInfo(ex);
		}
		return false;
	}

	private void collectDeviceInfo() {
		HashMap<String, String> info = new HashMap<String, String>();

		// The int version code is turned into a String by concatenating it with an empty string.
		info.put("AppVersionCode", "" + SystemManager.getAppVersionCode());
		info.put("AppVersionName", SystemManager.getAppVersionName());
		info.put("SysVersionCode", SystemManager.getSystemVersion());
		info.put("SysVersionName", SystemManager.getSystemVersionStr());
		info.put("DeviceModel", SystemManager.getDeviceModel());
		info.put("ManuFacturer", SystemManager.getManuFacturer());
		info.put("DeviceId", SystemManager.getDeviceId());

		for (String key : info.keySet()) {
		}

	}

	private void saveCrashInfo(Throwable ex) {
		StackTraceElement[] items = ex.getStackTrace();
		LogUtil.e(TAG, ex.toString(), ex);
		// Each frame is logged as a separate entry, with the exception attached.
		for (StackTraceElement tmp : items)
			LogUtil.e(TAG, tmp.toString(), ex);
	}
}
