/*
 * Read-only view of an engine: its task id and whether a request runs.
 */
package com.jalleza.util.android.net.framework.interfac;

public interface IDataEngine {

	String getTaskId();
	boolean isLoading();
	
}
