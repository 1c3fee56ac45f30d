/*
 * Describes one request; DataEngine instantiates the getRequestTask class and passes this request
 * to it.
 */
package com.jalleza.util.android.net.framework.bean;

import com.jalleza.util.android.net.framework.BaseRequestTask;

public interface BaseRequest {

	Class<? extends BaseRequestTask> getRequestTask();
	String getUrl();
	BaseParams getRequestParams();
	public Class<BaseResponse> getResponseClazz();
}
