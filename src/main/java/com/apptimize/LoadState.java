/*
 * The two states a load can be in: still waiting, or already proceeded.
 */
package com.apptimize;

/**
 * Whether a load waits to go on.
 */
enum LoadState {
    WAITING,
    PROCEEDED
}
