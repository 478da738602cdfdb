/*
 * Fills a static array, sized by the LogLevel count and indexed by ordinal, with a fixed number
 * from 1 to 5 for each listed level. Code can then switch on numbers that don't depend on enum
 * order. Any slot not assigned stays 0.
 */
package com.apptimize;

class LogLevelSwitchMap {
    static final int[] levelIndex = new int[ApptimizeOptions.LogLevel.values().length];
    static {
        // Catching NoSuchFieldError lets a missing constant leave its slot at 0 instead of failing
        // class initialisation.
        try {
            levelIndex[ApptimizeOptions.LogLevel.VERBOSE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }

        try {
            levelIndex[ApptimizeOptions.LogLevel.DEBUG.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }

        try {
            levelIndex[ApptimizeOptions.LogLevel.INFO.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }

        try {
            levelIndex[ApptimizeOptions.LogLevel.WARNING.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }

        try {
            levelIndex[ApptimizeOptions.LogLevel.ERROR.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
    }
}
