/*
 * Wraps one object and delegates equality and hashing to it. The private constructor is reached
 * through the package-level one, whose AccessMarker argument is ignored.
 */
package com.apptimize;

public class ValueWrapper {
	private Object value;

	private ValueWrapper(final Object value) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}

	@Override
	public boolean equals(final Object obj) {
		// Equal only to another ValueWrapper whose wrapped value equals this one.
		return obj instanceof ValueWrapper && value.equals(((ValueWrapper) obj).value);
	}

	@Override
	public int hashCode() {
		return value.hashCode();
	}

	ValueWrapper(final Object value, final AccessMarker marker) {
		this(value);
	}
}
