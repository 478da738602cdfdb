/*
 * Four constants whose ordinals ViewModeOrdinals maps to 1 through 4.
 */
package com.apptimize;

enum ViewMode {
    FIRST,
    SECOND,
    THIRD,
    FOURTH
}
