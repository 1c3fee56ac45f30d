/*
 * Engine that builds the request's task class by reflection, passing itself as the callback, and
 * starts that task with the request as its single parameter.
 */
package com.jalleza.util.android.net.framework;

import com.jalleza.util.android.base.BaseConfig;
import com.jalleza.util.android.log.LogUtil;
import com.jalleza.util.android.net.framework.bean.BaseRequest;
import com.jalleza.util.android.net.framework.interfac.IHttpCallBack;
import com.jalleza.util.android.net.framework.interfac.Observer;
import com.jalleza.util.android.system.SystemManager;

import java.lang.reflect.Constructor;

public class DataEngine extends AbsDataEngine {

	private static final String TAG = DataEngine.class.getName();
	private BaseRequestTask task;
	private BaseRequest request;
	
	private DataEngine(String taskid, Observer o) {
		super(taskid, o);
	}

	public DataEngine(String taskid, Observer o, BaseRequest request){
		this(taskid, o);
		this.request = request;
	}

	@Override
	public void request() {
		Class<? extends BaseRequestTask> requestTask = this.request
				.getRequestTask();
		Constructor<? extends BaseRequestTask> constructor;
		try {
			// The task class needs a public constructor taking one IHttpCallBack; otherwise, or if
			// construction fails, the error is logged, no task starts and isLoading stays false.
			constructor = requestTask
					.getConstructor(new Class[] { IHttpCallBack.class });
			task = constructor.newInstance(new Object[] { this });
			// executeOnExecutor exists only from Honeycomb on, so older releases fall back to
			// execute.
			if (SystemManager.isAboveHoneycomb()) {
				task.executeOnExecutor(BaseConfig.UNLIMIT_EXECUTOR,
						request);
			} else {
				task.execute(request);
			}
			isLoading = true;
		} catch (Exception e) {
			LogUtil.e(TAG, e.toString(), e);
		}
	}

	@Override
	protected void cancelRequest() {
		if (task != null && !task.isCancelled()) {
			task.cancel(true);
		}
		// Cleared even when no task was ever created.
		isLoading = false;
	}

}
