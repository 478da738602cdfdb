/*
 * Cannot be instantiated, so parameters of this type only ever receive null.
 */
package com.apptimize;

/**
 * Marks the package-private constructors that callers pass null for.
 */
final class AccessMarker {
    private AccessMarker() {
    }
}
