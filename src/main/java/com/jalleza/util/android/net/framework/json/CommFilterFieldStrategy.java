/*
 * Gson exclusion strategy that drops fields by exact name match against a fixed list, whatever
 * class they belong to.
 */
package com.jalleza.util.android.net.framework.json;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

import java.util.List;

public class CommFilterFieldStrategy implements ExclusionStrategy {

	public static final String[] SKIPFIELD = new String[] { "serialVersionUID",
	"attributes", "fields", "nativeClass"};
	/**
	 * While false, SKIPFIELD names are skipped; when true, shouldSkipField skips nothing.
	 */
	protected boolean reverse = false;
	

	@Override
	public boolean shouldSkipClass(Class<?> clazz) {
		return false;
	}

	@Override
	public boolean shouldSkipField(FieldAttributes fieldAttributes) {
		String fieldName = fieldAttributes.getName();
		return !reverse && inSkipList(SKIPFIELD, fieldName);
	}
	
	/**
	 * Matches are exact and case-sensitive, and a null list matches nothing. Example: "fields"
	 * matches, "Fields" does not.
	 */
	protected boolean inSkipList(List<String> list, String item) {
		boolean result = false;
		if (list != null) {
			for (String f : list) {
				if (f.equals(item)) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	protected boolean inSkipList(String[] list, String item) {
		boolean result = false;
		if (list != null) {
			for (String f : list) {
				if (f.equals(item)) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

}
