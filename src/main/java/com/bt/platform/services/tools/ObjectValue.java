/*
 * Wraps a value for display: its toString() text, its class name and a flag for simple types, plus
 * named child values that addChild wraps in the same way. A null value leaves the text and type
 * null and the flag false.
 */
package com.bt.platform.services.tools;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ObjectValue implements Serializable	{
	private Object obj;
	
	private String value;

	private String type;
	
	private boolean isPrimitive;
	
	private Map<String, ObjectValue> children = new HashMap<String, ObjectValue>();
	
	public ObjectValue(Object obj) {
		this.obj = obj;
		if (obj != null) {
			this.value = obj.toString();
			this.type = obj.getClass().getName();
			// Instances are always reference classes, so the isPrimitive() test below is false for
			// them; only String and StringBuffer get true. For example, Integer 5 gives type
			// java.lang.Integer, value "5" and the flag false.
			if (obj instanceof String || obj instanceof StringBuffer)	{
				this.isPrimitive = true;
			}
			else	{
				this.isPrimitive = obj.getClass().isPrimitive();
			}
		}
	}

	public ObjectValue() {
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public Object getObject() {
		return obj;
	}


	public boolean isPrimitive() {
		return isPrimitive;
	}

	public void setPrimitive(boolean isPrimitive) {
		this.isPrimitive = isPrimitive;
	}

	public Map<String, ObjectValue> getChildren() {
		return children;
	}
	
	public void addChild(String name, Object value)	{
		// Wraps the child, so it gets the same text, type and flag rules; a second call with the
		// same name replaces the first.
		ObjectValue objVal = new ObjectValue(value);
		children.put(name, objVal);
	}

	public void setChildren(Map<String, ObjectValue> children) {
		this.children = children;
	}
}
