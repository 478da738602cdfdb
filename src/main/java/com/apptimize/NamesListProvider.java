/*
 * Supplies keys by asking the ConfigRegistry it was built with each time getKeys is called,
 * holding no copy of its own.
 */
package com.apptimize;

import java.util.List;

class NamesListProvider implements KeyProvider {
    final ConfigRegistry registry;

    NamesListProvider(ConfigRegistry registry) {
        this.registry = registry;
    }

    @Override
    public List<String> getKeys()
    {
        return registry.getKeys();
    }
}
