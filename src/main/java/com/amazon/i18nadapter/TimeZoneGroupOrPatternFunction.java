package com.amazon.i18nadapter;

import com.amazon.i18nadapter.internal.timezone.TimeZoneGroupInternal;
import com.amazon.logica.evaluators.RegExEvaluator;

import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.regex.Pattern;

/**
 * One Function shared by two call sites; classId picks the behaviour.
 */
public final class TimeZoneGroupOrPatternFunction implements Function {
	public final int classId;

	public TimeZoneGroupOrPatternFunction(int classId) {
		this.classId = classId;
	}

	@Override
	public final Object apply(Object object) {
		switch (classId) {
			case 0:
				// Id 0 wraps an internal group in the adapter.
				return new TimeZoneGroup((TimeZoneGroupInternal) object);
			default:
				String elt = (String) object;
				ConcurrentHashMap concurrenthashmap = RegExEvaluator.CACHED_PATTERNS;
				// Any other id compiles the string as a MULTILINE regex; the cache
				// map is read but not used.
				Pattern pattern = Pattern.compile(elt, Pattern.MULTILINE);
				return pattern;
		}
	}

}
