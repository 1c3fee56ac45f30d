package com.jalleza.util.android.net.framework;

import com.jalleza.util.android.net.framework.bean.BaseRequest;
import com.jalleza.util.android.net.framework.interfac.Observer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class RequestHelper {

	/**
	 * Static maps are assigned in the constructor, so they exist only once getInstance has run.
	 */
	private static HashMap<String, AbsDataEngine> ENGINEMAP;
	private static HashMap<AbsDataEngine, List<Observer>> OBSERVERMAP;
	private static RequestHelper instance;
	
	private RequestHelper(){
		ENGINEMAP = new HashMap<String, AbsDataEngine>();
		OBSERVERMAP = new HashMap<AbsDataEngine, List<Observer>>();
	}

	/**
	 * Not synchronized; concurrent first calls can build two instances.
	 */
	public static RequestHelper getInstance(){
		if (instance == null) {
			instance = new RequestHelper();
		}
		return instance;
	}
		
	public void launchRequest(String taskid, Observer o, BaseRequest request) {		
		AbsDataEngine de = new DataEngine(taskid, o, request);
		// Reusing a task id replaces the earlier engine here without cancelling it.
		ENGINEMAP.put(taskid, de);
		de.request();
	}

	public void cancelRequest(Observer o, String taskid){
		// Removed before cancelling, so the id is free even if cancelling fails.
		AbsDataEngine tmp = ENGINEMAP.remove(taskid);
		if(tmp != null){
			tmp.cancelRequest();
			List<Observer> obsList = OBSERVERMAP.get(tmp);
			if(obsList != null){
				obsList.remove(o);
				if(obsList.isEmpty()){
					OBSERVERMAP.remove(tmp);
				}
			}
		}
	}
	
	public void cancelRequest(Observer o){
		Set<String> keys = ENGINEMAP.keySet();
		Iterator<String> iterator = keys.iterator();
		AbsDataEngine engine;
		while(iterator.hasNext()){
			String tmp = iterator.next();
			if(o.equals(ENGINEMAP.get(tmp))){
				engine = ENGINEMAP.remove(tmp);
				engine.cancelRequest();
				List<Observer> tmpList = OBSERVERMAP.get(engine);
				if(tmpList != null){
					tmpList.remove(o);
				}
			}
		}
		
	}
	
	/**
	 * Called when a response arrives, so finished tasks leave the engine map.
	 */
	void clear(String taskid){
		ENGINEMAP.remove(taskid);
	}
	
	void clear(AbsDataEngine o){
		// Empties the list but keeps the engine as a key.
		List<Observer> obsList = OBSERVERMAP.get(o);
		if(obsList != null){
			obsList.clear();
		}
	}
}
