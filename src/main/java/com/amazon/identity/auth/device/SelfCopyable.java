package com.amazon.identity.auth.device;

/**
 * implies copyable classes can create copy of self
 */
public interface SelfCopyable<T extends SelfCopyable<T>> extends Cloneable {
	/**
	 * create a shallow copy of self
	 * @return shallow copy of self
	 */
	public T copy();
}
