package com.apptimize;

class ConfigCollectorVisitor extends AcceptAllFilter {
    final ConfigRegistry registry;
    final SdkParametersBuilder sdkParametersBuilder;

    ConfigCollectorVisitor(ConfigRegistry registry, SdkParametersBuilder sdkParametersBuilder) {
        this.registry = registry;
        this.sdkParametersBuilder = sdkParametersBuilder;
    }

    @Override
    public boolean matches(ConfigEntry obj) {
        registry.entriesByKey.put(obj.getKey(), obj);
        registry.entries.add(obj);
        registry.elements.add(obj);

        return true;
    }

    @Override
    public boolean matches(ConfigElement obj) {
        registry.elements.add(obj);
        return true;
    }

    @Override
    public boolean matches(BuildFlags2 obj) {
        obj.apply(registry.names);
        return true;
    }

    @Override
    public boolean matches(NamedValue obj) {
        registry.names.add(obj.getName());
        return true;
    }

    @Override
    public boolean matches(ParamSource obj) {
        sdkParametersBuilder.add(obj.getValues());
        return true;
    }
}
