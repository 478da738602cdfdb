/*
 * Builds a table indexed by LogLevel ordinal that gives the five levels the case numbers 1 to 5,
 * so a switch can branch on a level. Any slot left unset reads 0.
 */
package com.apptimize;

// Maps ApptimizeOptions.LogLevel ordinals to switch case numbers.
class LogLevelOrdinals {
    static final int[] ordinals = new int[ApptimizeOptions.LogLevel.values().length];

    static {
        // Each assignment is wrapped separately, so a level that is missing at runtime skips only
        // its own slot.
        try {
            ordinals[ApptimizeOptions.LogLevel.VERBOSE.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[ApptimizeOptions.LogLevel.DEBUG.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[ApptimizeOptions.LogLevel.INFO.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[ApptimizeOptions.LogLevel.WARNING.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ordinals[ApptimizeOptions.LogLevel.ERROR.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
