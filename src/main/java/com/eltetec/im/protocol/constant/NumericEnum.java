/*
 * Base for enum-like classes with integer ids. Each constructor call registers the new instance in
 * a static map keyed by its runtime class and id. valueOf then looks instances up by class and id.
 */
package com.eltetec.im.protocol.constant;

import java.util.HashMap;
import java.util.Map;

public abstract class NumericEnum {

	/**
	 * Shared by all subclasses; a later instance with the same class and id replaces the earlier
	 * one.
	 */
	private static final Map<Class<? extends NumericEnum>, Map<Integer, NumericEnum>> map = new HashMap<Class<? extends NumericEnum>, Map<Integer, NumericEnum>>();
	private final int id;

	public NumericEnum(int id) {
		this.id = id;
		// Runs inside the constructor, yet getClass() already reports the concrete subclass, e.g.
		// GroupType.
		put(this);
	}

	public int getId() {
		return id;
	}

	private static void put(NumericEnum numericEnum) {
		Class<? extends NumericEnum> numericType = numericEnum.getClass();
		Map<Integer, NumericEnum> numericEnumMap = map.get(numericType);
		if (numericEnumMap == null) {
			numericEnumMap = new HashMap<Integer, NumericEnum>();
			map.put(numericType, numericEnumMap);
		}
		numericEnumMap.put(numericEnum.getId(), numericEnum);
	}

	/**
	 * Returns null when no instance of numericType was created or none has this id.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends NumericEnum> T valueOf(Class<T> numericType, int id) {
		Map<Integer, NumericEnum> numericEnumMap = map.get(numericType);
		if (numericEnumMap == null) {
			return null;
		}
		return (T) numericEnumMap.get(id);
	}
}
