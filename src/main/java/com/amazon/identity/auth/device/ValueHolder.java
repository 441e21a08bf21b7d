package com.amazon.identity.auth.device;

/**
 * Simple wrapper around a value
 */
public final class ValueHolder {
	
	public final Object value;
	
	/**
	 * The value may be null and is never changed afterwards.
	 */
	public ValueHolder(Object aValue) {
		value = aValue;
	}
}
