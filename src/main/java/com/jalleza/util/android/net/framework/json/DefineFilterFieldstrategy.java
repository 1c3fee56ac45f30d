/*
 * Exclusion strategy that adds a caller's field-name list to the default one, with a switch to
 * leave the defaults out.
 */
package com.jalleza.util.android.net.framework.json;

import com.google.gson.FieldAttributes;

import java.util.List;

public class DefineFilterFieldstrategy extends CommFilterFieldStrategy{

	
	
	private boolean containsDefault = true;
	private List<String> defineField;
	
	public DefineFilterFieldstrategy(List<String> defineField){
		this.defineField = defineField;
	}
	
	
	public boolean isContainsDefault() {
		return containsDefault;
	}

	public void setContainsDefault(boolean containsDefault) {
		this.containsDefault = containsDefault;
	}

	public DefineFilterFieldstrategy(boolean containsDefault, List<String> defineField){
		this(defineField);
		this.containsDefault = containsDefault;		
	}
	
	
	@Override
	public boolean shouldSkipField(FieldAttributes fieldAttributes) {
		String fieldName = fieldAttributes.getName();
		// Example: with containsDefault false and defineField ["password"], serialVersionUID is
		// written and password is skipped. A null defineField matches nothing.
		return (containsDefault && super.shouldSkipField(fieldAttributes))
				|| (!reverse && inSkipList(defineField, fieldName));
	}

}
