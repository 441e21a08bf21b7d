/*
 * Defines three request priority levels, numbered from 0 for LOW up to 2 for HIGH.
 */
package com.amazon.tv.util;

public enum ServiceRequestPriority {
	LOW (0),
	MEDIUM (1),
	HIGH (2);

	@SuppressWarnings("unused")
	private final int mPriority;

	private ServiceRequestPriority(int p) {
		mPriority = p;
	}
}
