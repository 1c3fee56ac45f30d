/*
 * AsyncTask base that relays its lifecycle to an IHttpCallBack: pre-execute, progress and
 * post-execute each call one hook, and AsyncTask runs these on the main thread. The hooks are
 * final, so subclasses supply only the background work and publish BaseProcess values.
 */
package com.jalleza.util.android.net.framework;

import android.os.AsyncTask;

import com.jalleza.util.android.net.framework.bean.BaseProcess;
import com.jalleza.util.android.net.framework.bean.BaseRequest;
import com.jalleza.util.android.net.framework.bean.BaseResponse;
import com.jalleza.util.android.net.framework.interfac.IHttpCallBack;

public abstract class BaseRequestTask extends
		AsyncTask<BaseRequest, BaseProcess, BaseResponse> {

	private IHttpCallBack callBack;

	public BaseRequestTask(IHttpCallBack callBack){
		this.callBack = callBack;
	}

	@Override
	protected final void onPreExecute() {
		if(callBack != null){
			callBack.requestCallBack();
		}
	}

	@Override
	protected final void onProgressUpdate(BaseProcess... process) {
		if(callBack != null){
			// The cast passes the array as the varargs array rather than as one element.
			callBack.processCallBack((Object[]) process);
		}
	}
	@Override
	protected final void onPostExecute(BaseResponse response) {
		if(callBack != null){
			callBack.responseCallBack(response);
		}
	}

}
