/*
 * Builds a fresh Gson on each call from this package's two strategies, then turns an object into
 * JSON or JSON into an object. The plain toJson and fromJson read IgnoreConvert annotations
 * through getSkipAndMap to fill a skip list and a rename map. The other toJson overloads take
 * those from the caller instead. Skips and renames match by field name alone, so they also reach
 * same-named fields in nested objects.
 */
package com.jalleza.util.android.net.framework.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.jalleza.util.android.log.LogUtil;
import com.jalleza.util.android.string.StringUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GsonUtil {
	private static final String TAG = GsonUtil.class.getName();

	public static String toJson(Object object) {
		GsonBuilder builder = new GsonBuilder();
		List<String> toJson = new ArrayList<String>();
		Map<String, String> nameMap = new HashMap<String, String>();
		// A null fromJson list means only toJson exclusions are collected. A null object has
		// none, and Gson writes it as null.
		if (object != null) {
			getSkipAndMap(object, null, toJson, nameMap);
		}
		DefineFilterFieldstrategy filterFieldStrategy = new DefineFilterFieldstrategy(
				toJson);
		filterFieldStrategy.setContainsDefault(true);
		builder.setExclusionStrategies(filterFieldStrategy);

		CommToJsonNameStrategy map = new CommToJsonNameStrategy(nameMap);
		builder.setFieldNamingStrategy(map);
		Gson gson = builder.create();
		return gson.toJson(object);
	}

	/**
	 * No annotations are read and no naming strategy is set, so fields keep their own names.
	 */
	public static String toJson(Object object, boolean containsDefault,
			List<String> skipNames) {
		GsonBuilder builder = new GsonBuilder();
		DefineFilterFieldstrategy filterFieldStrategy = new DefineFilterFieldstrategy(
				skipNames);
		filterFieldStrategy.setContainsDefault(containsDefault);
		builder.setExclusionStrategies(filterFieldStrategy);
		Gson gson = builder.create();
		return gson.toJson(object);
	}

	/**
	 * Only the default name list is skipped, and annotations are not read.
	 */
	public static String toJson(Object object, Map<String, String> nameMap) {
		GsonBuilder builder = new GsonBuilder();
		CommFilterFieldStrategy filter = new CommFilterFieldStrategy();
		builder.setExclusionStrategies(filter);
		CommToJsonNameStrategy map = new CommToJsonNameStrategy(nameMap);
		builder.setFieldNamingStrategy(map);
		Gson gson = builder.create();
		return gson.toJson(object);
	}

	public static String toJson(Object object, boolean containsDefault,
			List<String> skipNames, Map<String, String> nameMap) {
		GsonBuilder builder = new GsonBuilder();
		DefineFilterFieldstrategy filter = new DefineFilterFieldstrategy(
				skipNames);
		filter.setContainsDefault(containsDefault);
		builder.setExclusionStrategies(filter);
		CommToJsonNameStrategy map = new CommToJsonNameStrategy(nameMap);
		builder.setFieldNamingStrategy(map);
		Gson gson = builder.create();
		return gson.toJson(object);
	}

	/**
	 * Returns null for null json and, after logging, for malformed json; only JsonSyntaxException
	 * is caught. Fields marked fromJson = true are not read from the JSON, and map names give the
	 * JSON keys to read.
	 */
	public static <T> T fromJson(String json, Class<T> clazz) {
		T result = null;
		if (json != null) {
			GsonBuilder builder = new GsonBuilder();
			List<String> fromJson = new ArrayList<String>();
			Map<String, String> nameMap = new HashMap<String, String>();
			getSkipAndMap(clazz, fromJson, null, nameMap);
			DefineFilterFieldstrategy filterFieldStrategy = new DefineFilterFieldstrategy(
					fromJson);
			filterFieldStrategy.setContainsDefault(true);
			builder.setExclusionStrategies(filterFieldStrategy);

			CommToJsonNameStrategy map = new CommToJsonNameStrategy(nameMap);
			builder.setFieldNamingStrategy(map);
			Gson gson = builder.create();
			try {
				result = gson.fromJson(json, clazz);
			} catch (JsonSyntaxException e) {
				LogUtil.e(TAG, e.toString(), e);
			}
		}
		return result;
	}

	/**
	 * Scans the runtime class, not the declared type.
	 */
	private static void getSkipAndMap(Object o, List<String> fromJson,
			List<String> toJson, Map<String, String> nameMap) {

		getSkipAndMap(o.getClass(), fromJson, toJson, nameMap);

	}

	/**
	 * getDeclaredFields covers the class's own fields of any access, and getFields adds inherited
	 * public ones. A public field declared here is therefore seen twice and may appear twice in a
	 * list, which only repeats a match. Inherited non-public fields are not scanned. Any exception
	 * is logged, and what was collected up to then is kept.
	 */
	private static void getSkipAndMap(Class clazz, List<String> fromJson,
			List<String> toJson, Map<String, String> nameMap) {
		Field[] fields;
		try {
			fields = clazz.getDeclaredFields();

			for (Field field : fields) {
				IgnoreConvert ignore = field
						.getAnnotation(IgnoreConvert.class);
				if (ignore != null) {
					if (fromJson != null && ignore.fromJson()) {
						fromJson.add(field.getName());
					}
					if (toJson != null && ignore.toJson()) {
						toJson.add(field.getName());
					}
					if (ignore != null
							&& StringUtil.isNotEmpty(ignore.map())) {
						nameMap.put(field.getName(), ignore.map());
					}
				}
			}

			fields = clazz.getFields();
			for (Field field : fields) {
				IgnoreConvert ignore = field
						.getAnnotation(IgnoreConvert.class);
				if (ignore != null) {
					if (fromJson != null && ignore.fromJson()) {
						fromJson.add(field.getName());
					}
					if (toJson != null && ignore.toJson()) {
						toJson.add(field.getName());
					}
					if (ignore != null
							&& StringUtil.isNotEmpty(ignore.map())) {
						nameMap.put(field.getName(), ignore.map());
					}
				}
			}

		} catch (Exception e) {
			LogUtil.e(TAG, e.getMessage(), e);
		}
	}
}
