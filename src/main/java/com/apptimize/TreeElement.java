/*
 * One-method visitor interface through which config nodes are passed along a walk.
 */
package com.apptimize;

/**
 * Something a config node is handed to during a walk: a sink, or an operation that hands it on.
 */
public interface TreeElement {
    void accept(ConfigNode node);
}
