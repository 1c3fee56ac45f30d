/*
 * Receiver of task events: the task id plus that event's values.
 */
package com.jalleza.util.android.net.framework.interfac;

public interface Observer {
	void update(String taskid, Object... o);	
}
