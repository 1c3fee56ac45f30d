/*
 * Registry that keys observers by task id and notifies all of them together.
 */
package com.jalleza.util.android.net.framework.interfac;

public interface Observable {
	
	void register(String taskid, Observer o);
	void unregister(String taskid);
	void notifyObserver(String taskid, Object... o);

}
