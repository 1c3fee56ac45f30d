/*
 * Lazily created singleton that tracks running engines: ENGINEMAP maps a task id to its current
 * engine, and OBSERVERMAP maps each engine to the observer that launched it. Launching, cancelling
 * and an engine's own response path, through the two clear methods, all keep these maps in step.
 */
package com.jalleza.util.android.net.framework;

import com.jalleza.util.android.net.framework.bean.BaseRequest;
import com.jalleza.util.android.net.framework.interfac.Observer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class RequestHelper {

	private static HashMap<String, AbsDataEngine> ENGINEMAP;
	private static HashMap<AbsDataEngine, List<Observer>> OBSERVERMAP;
	private static RequestHelper instance;
	
	/**
	 * The static maps are created only here, so they exist only after getInstance has run once.
	 */
	private RequestHelper(){
		ENGINEMAP = new HashMap<String, AbsDataEngine>();
		OBSERVERMAP = new HashMap<AbsDataEngine, List<Observer>>();
	}

	public static RequestHelper getInstance(){
		if (instance == null) {
			instance = new RequestHelper();
		}
		return instance;
	}
		
	public void launchRequest(String taskid, Observer o, BaseRequest request) {		
		// Reusing a task id cancels the earlier engine, so its end cannot clear the new one.
		cancelRequest(o, taskid);
		// The cancel above has emptied the id's shared observer list, so this engine's constructor
		// leaves o as its only observer.
		AbsDataEngine de = new DataEngine(taskid, o, request);
		ENGINEMAP.put(taskid, de);
		OBSERVERMAP.put(de, new ArrayList<Observer>(Arrays.asList(o)));
		de.request();
	}

	public void cancelRequest(Observer o, String taskid){
		// The engine under taskid is cancelled whichever observer is passed; o only decides which
		// entry leaves OBSERVERMAP's list.
		AbsDataEngine engine = ENGINEMAP.remove(taskid);
		if(engine != null){
			engine.cancelRequest();
			// A cancelled task never answers, so its observers are released here.
			engine.unregister(taskid);
			List<Observer> obsList = OBSERVERMAP.get(engine);
			if(obsList != null){
				obsList.remove(o);
				if(obsList.isEmpty()){
					OBSERVERMAP.remove(engine);
				}
			}
		}
	}
	
	public void cancelRequest(Observer o){
		Set<String> keys = ENGINEMAP.keySet();
		Iterator<String> iterator = keys.iterator();
		AbsDataEngine engine;
		// Removing through the iterator keeps the loop free of ConcurrentModificationException.
		// Example: with id a launched by o1 and id b by o2, cancelRequest(o1) cancels and drops
		// only a.
		while(iterator.hasNext()){
			String tmp = iterator.next();
			List<Observer> tmpList = OBSERVERMAP.get(ENGINEMAP.get(tmp));
			if(tmpList != null && tmpList.contains(o)){
				engine = ENGINEMAP.get(tmp);
				iterator.remove();
				engine.cancelRequest();
				engine.unregister(tmp);
				tmpList.remove(o);
				if(tmpList.isEmpty()){
					OBSERVERMAP.remove(engine);
				}
			}
		}
		
	}
	
	/**
	 * Called from an engine's responseCallBack once its result has been delivered.
	 */
	void clear(String taskid){
		ENGINEMAP.remove(taskid);
	}
	
	void clear(AbsDataEngine o){
		// Drops the finished engine along with its observer list.
		List<Observer> obsList = OBSERVERMAP.remove(o);
		if(obsList != null){
			obsList.clear();
		}
	}
}
