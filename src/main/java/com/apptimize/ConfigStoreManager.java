/*
 * Pairs the ConfigHolder with an AtomicReference to the current StoredConfig, which starts empty
 * and can be swapped atomically.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Holds the current stored config.
 */
class ConfigStoreManager {
    final AtomicReference<StoredConfig> currentConfig = new AtomicReference<StoredConfig>();
    final ConfigHolder context;

    ConfigStoreManager(ConfigHolder context) {
        this.context = context;
    }
}
