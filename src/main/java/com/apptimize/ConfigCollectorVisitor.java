/*
 * Visitor that fills a ConfigRegistry and an SdkParametersBuilder as each kind of config node is
 * visited. Every matches overload returns true, so nothing is filtered out and the side effects
 * are the whole purpose.
 */
package com.apptimize;

class ConfigCollectorVisitor extends AcceptAllFilter {
    final ConfigRegistry registry;
    final SdkParametersBuilder sdkParametersBuilder;

    ConfigCollectorVisitor(ConfigRegistry registry, SdkParametersBuilder sdkParametersBuilder) {
        this.registry = registry;
        this.sdkParametersBuilder = sdkParametersBuilder;
    }

    @Override
    public boolean matches(ConfigEntry entry) {
        // Map.put keeps the last entry per key. The entry is also appended to entries and to
        // elements, so entries appear in elements alongside plain ConfigElements.
        registry.entriesByKey.put(entry.getKey(), entry);
        registry.entries.add(entry);
        registry.elements.add(entry);

        return true;
    }

    @Override
    public boolean matches(ConfigElement element) {
        registry.elements.add(element);
        return true;
    }

    @Override
    public boolean matches(VariantItem item) {
        // The item writes its own names into the shared name collection; the visitor does not read
        // them itself.
        item.apply(registry.names);
        return true;
    }

    @Override
    public boolean matches(NamedValue namedValue) {
        registry.names.add(namedValue.getName());
        return true;
    }

    @Override
    public boolean matches(ParamSource source) {
        sdkParametersBuilder.add(source.getValues());
        return true;
    }
}
