/*
 * Base for a request engine that passes request events to observers by task id. Observers sit in
 * one static map shared by every engine, so engines with the same task id reach the same list. The
 * three IHttpCallBack hooks turn task start, progress and result into notifyObserver calls. The
 * result hook also empties the id's observer list and removes the engine from RequestHelper.
 */
package com.jalleza.util.android.net.framework;

import com.jalleza.util.android.net.framework.interfac.IDataEngine;
import com.jalleza.util.android.net.framework.interfac.IHttpCallBack;
import com.jalleza.util.android.net.framework.interfac.Observable;
import com.jalleza.util.android.net.framework.interfac.Observer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class AbsDataEngine implements IHttpCallBack, Observable,
		IDataEngine {

	/**
	 * Lists are created on first register and unregister only empties them without removing them,
	 * so a later register for that id reuses the same list.
	 */
	private static final HashMap<String, List<Observer>> OBSERVERS = new HashMap<String, List<Observer>>();

	protected String taskId;
	protected boolean isLoading;

	public AbsDataEngine(String taskid, Observer o) {
		this.taskId = taskid;
		register(taskid, o);
	}
	
	@Override
	public void register(String taskid, Observer o) {
		List<Observer> obsList = OBSERVERS.get(taskid);
		if(obsList == null){
			obsList = new ArrayList<Observer>();
			OBSERVERS.put(taskid, obsList);
		}
		obsList.add(o);
	}

	@Override
	public void unregister(String taskid) {
		List<Observer> tmp = OBSERVERS.get(taskid);
		if(tmp != null){
			tmp.clear();
		}
	}


	@Override
	public void notifyObserver(String taskid, Object... o) {
		List<Observer> obsList = OBSERVERS.get(taskid);
		if(obsList != null){
			for(Observer obs : obsList){
				obs.update(taskid, o);
			}
		}
	}

	@Override
	public void requestCallBack() {
		// Observers get an empty argument array here.
		notifyObserver(getTaskId());
	}

	@Override
	public void processCallBack(Object... process) {
		// The process array is handed on as the varargs array itself, so observers get the
		// progress values, not a one-element array holding them.
		notifyObserver(getTaskId(), process);
	}

	@Override
	public void responseCallBack(Object response) {
		// A single Object is wrapped, so observers receive a one-element array, even when the
		// response is null.
		notifyObserver(getTaskId(), response);
		unregister(getTaskId());
		RequestHelper.getInstance().clear(this);
		RequestHelper.getInstance().clear(getTaskId());
	}
	
	@Override
	public String getTaskId() {
		return taskId;
	}

	abstract void request();

	abstract void cancelRequest();

	@Override
	public boolean isLoading() {
		return isLoading;
	}

}
