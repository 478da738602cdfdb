/*
 * Constants declared in the order PRIMARY, SECONDARY, IMMEDIATE, so their ordinals run from 0 to
 * 2.
 */
package com.apptimize;

/**
 * How an event is sent: with the next upload, or at once.
 */
public enum SyncMode {
    PRIMARY,
    SECONDARY,
    IMMEDIATE
}
