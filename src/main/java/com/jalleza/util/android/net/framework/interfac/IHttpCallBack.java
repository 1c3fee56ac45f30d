/*
 * Hooks a BaseRequestTask calls at start, on each progress update and on completion.
 */
package com.jalleza.util.android.net.framework.interfac;

public interface IHttpCallBack {

	void requestCallBack();
	void processCallBack(Object... process);
	void responseCallBack(Object response);
}
