/*
 * Names the two value sets of a VariantStore and turns names into their listed form and back by
 * adding or stripping a per-set prefix.
 */
package com.apptimize;

/**
 * The sets of values that {@link VariantStore} keeps: the user's own, and qualified ones, whose names
 * carry a prefix when all values are listed together.
 */
enum ExperimentKey {
    DEFAULTS(""),
    QUALIFIED("qualified.");

    private final String prefix;

    ExperimentKey(String prefix) {
        this.prefix = prefix;
    }

    String qualify(String name) {
        return prefix + name;
    }

    /**
     * @return the name without this set's prefix, or null if the name does not carry it
     */
    String getUnqualifiedKey(String key) {
        // For QUALIFIED, "qualified.color" yields "color" and "color" yields null, so a caller can
        // tell which set a listed key belongs to.
        return key.startsWith(prefix) ? key.substring(prefix.length()) : null;
    }
}
