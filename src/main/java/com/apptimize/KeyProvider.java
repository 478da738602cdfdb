/*
 * Supplies a list of string keys through a single method.
 */
package com.apptimize;

import java.util.List;

public interface KeyProvider {

    public List<String> getKeys();
}
