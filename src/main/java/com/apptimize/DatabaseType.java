/*
 * Names the kinds of database; GENERAL is the only one.
 */
package com.apptimize;

/**
 * The databases that the SDK keeps, one store each.
 */
public enum DatabaseType {
    GENERAL
}
