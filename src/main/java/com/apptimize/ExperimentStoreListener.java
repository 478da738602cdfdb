/*
 * On each visit, copies the config's enrolled experiments into every enabled third-party store.
 * For each experiment key, a store gets one attribute that maps the store's own id to the variant
 * id as a string, plus the config's tags. Disabled stores are skipped and receive nothing.
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Hands each processed config's enrolled experiments, with their variants and the config's tags, to the
 * third-party stores that are present.
 */
class ExperimentStoreListener implements NodeVisitor {
    private final List<ExperimentStore> stores;

    ExperimentStoreListener(List<ExperimentStore> stores) {
        this.stores = stores;
    }

    @Override
    public void visit(int index, Snapshot snapshot, ConfigSnapshot config, Map<Integer, Integer> differences) {
        // The tags are turned into an array once per visit, and that one array is passed to every
        // store and every experiment.
        String[] tags = config.getTags().toArray(new String[0]);
        for (ExperimentStore store : stores) {
            if (!store.isEnabled()) {
                continue;
            }
            for (ConfigEntry experiment : config.findExperiments(config.getActiveIds())) {
                store.setAttributes(experiment.getKey(),
                        Collections.singletonMap(store.getId(), String.valueOf(experiment.getVariantId())));
                store.setTags(experiment.getKey(), tags);
            }
        }
    }
}
