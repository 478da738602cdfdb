package com.apptimize;

/**
 * An operation over the config tree that hands the nodes it is given on to other elements.
 */
public abstract class TreeOperation implements TreeElement {
}
