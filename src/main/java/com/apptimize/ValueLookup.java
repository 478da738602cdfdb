/*
 * Resolves a string key to a value of any type.
 */
package com.apptimize;

public interface ValueLookup {
	public Object lookup(String key);
}
