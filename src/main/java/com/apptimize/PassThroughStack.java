/*
 * Stacks each pushed ConfigEntry as is, so peek gives the latest pushed entry, or null before any
 * push.
 */
package com.apptimize;

class PassThroughStack extends AbstractStack<ConfigEntry, ConfigEntry> {
    public PassThroughStack() {
        super(ConfigEntry.class, null);
    }

    @Override
    protected ConfigEntry convert(ConfigEntry entry) {
        return entry;
    }
}
