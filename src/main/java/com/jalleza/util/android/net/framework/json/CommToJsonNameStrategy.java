/*
 * Gson naming strategy that gives a field the name the map holds for it, or keeps its own name
 * when there is none. Gson applies it both when writing and when reading.
 */
package com.jalleza.util.android.net.framework.json;

import com.google.gson.FieldNamingStrategy;
import com.jalleza.util.android.string.StringUtil;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class CommToJsonNameStrategy implements FieldNamingStrategy {

	private Map<String, String> nameMap;

	public CommToJsonNameStrategy(){
		nameMap = new HashMap<String, String>();
	}

	public CommToJsonNameStrategy(Map<String, String> map){
		// The caller's map is kept, not copied, so later changes to it take effect.
		nameMap = map;
		if(nameMap == null){
			nameMap = new HashMap<String, String>();
		}
	}

	@Override
	public String translateName(Field f) {
		String name = f.getName();
		// A key mapped to a value that StringUtil.isNotEmpty rejects keeps the field's own name.
		if (nameMap.containsKey(name)&&StringUtil.isNotEmpty(nameMap.get(name))) {
			return nameMap.get(name);
		} else {
			return name;
		}
	}
}
