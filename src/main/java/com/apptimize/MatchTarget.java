package com.apptimize;

/**
 * A config node that the predicates of a walk may single out; the sinks here accept it unchanged.
 */
public interface MatchTarget extends ConfigNode {
}
