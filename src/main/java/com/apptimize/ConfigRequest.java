/*
 * Carries the parameters of one config request as final fields set once at construction; nothing
 * here checks or combines them. timestamp comes from System.nanoTime when the object is made, so
 * it is only meaningful when compared with other nanoTime readings in the same process, never as a
 * wall-clock time.
 */
package com.apptimize;

import java.util.Map;
import java.util.Set;

/**
 * A request queued on {@link RequestProcessor}; requests that arrive close together are merged.
 */
class ConfigRequest {
    final RequestType requestType;
    final Integer id;
    final ConfigRegistry condition;
    final boolean forced;
    final String source;
    final String revisionHash;
    final boolean invalidateCache;
    final Snapshot config;
    final Set<Long> groupIds;
    final Set<Long> excludedIds;
    final boolean useExistingConfig;
    final Environment env;
    final String packageName;
    final Map<Integer, Integer> overrideApiConfigMap;
    final long timestamp = System.nanoTime();

    /** The empty request that others are merged into. */
    ConfigRequest() {
        // Every reference field is null and every flag false; only timestamp gets a real value.
        this(null, null, null, false, null, null, false, null, null, null, false, null, null, null);
    }

    /**
     * The sets and the map are stored as given, not copied, so later changes the caller makes to
     * them show through in this request.
     */
    ConfigRequest(RequestType requestType, Integer id, ConfigRegistry condition, boolean forced, String source,
                  String revisionHash, boolean invalidateCache, Snapshot config, Set<Long> groupIds,
                  Set<Long> excludedIds, boolean useExistingConfig, Environment env, String packageName,
                  Map<Integer, Integer> overrideApiConfigMap) {
        this.requestType = requestType;
        this.id = id;
        this.condition = condition;
        this.forced = forced;
        this.source = source;
        this.revisionHash = revisionHash;
        this.invalidateCache = invalidateCache;
        this.config = config;
        this.groupIds = groupIds;
        this.excludedIds = excludedIds;
        this.useExistingConfig = useExistingConfig;
        this.env = env;
        this.packageName = packageName;
        this.overrideApiConfigMap = overrideApiConfigMap;
    }
}
