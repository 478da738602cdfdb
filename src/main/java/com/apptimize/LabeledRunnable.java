/*
 * Runnable base whose label comes from NameResolver.nameOf, evaluated once per instance during
 * construction.
 */
package com.apptimize;

public abstract class LabeledRunnable implements Runnable {

    public static int counter = 0;
    public static boolean debugEnabled = false;

    String label = NameResolver.nameOf(this);

    public String getLabel() {
        return label;
    }
}
