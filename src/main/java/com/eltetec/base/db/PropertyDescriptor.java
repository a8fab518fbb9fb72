/*
 * Describes one bean property: its type, its name, and the reflective getter and setter Methods.
 * Values are fixed in the constructor and exposed only through getters.
 */
package com.eltetec.base.db;

import java.io.Serializable;
import java.lang.reflect.Method;

public class PropertyDescriptor implements Serializable {

	private Class<?> propertyType;
	private String propertyName;
	private Method readMethod;
	private Method writeMethod;

	/**
	 * Arguments are stored exactly as passed, with no null or consistency checks, so callers must
	 * supply matching methods.
	 */
	public PropertyDescriptor(Class<?> propertyType, String propertyName,
			Method readMethod, Method writeMethod) {
		super();
		this.propertyType = propertyType;
		this.propertyName = propertyName;
		this.readMethod = readMethod;
		this.writeMethod = writeMethod;
	}

	public Class<?> getPropertyType() {
		return propertyType;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public Method getReadMethod() {
		return readMethod;
	}

	public Method getWriteMethod() {
		return writeMethod;
	}

}
