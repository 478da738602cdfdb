/*
 * On run, reloads the stored request and passes any stored value on as CACHED_CONFIG, then fetches
 * through the client and passes a non-null result on as FORCE_REMOTE_CONFIG. Both go to the
 * config's RequestProcessor with the request's current version as a string.
 */
package com.apptimize;

/**
 * Fetches the config from the server on the SDK's worker and hands it to RequestProcessor; first it hands on the
 * config kept from the last fetch.
 */
class ConfigFetchTask extends LabeledRunnable {
    final ConfigHolder config;
    final SyncRequest request;
    final ApiClient client;

    ConfigFetchTask(ConfigHolder config, SyncRequest request, ApiClient client) {
        this.config = config;
        this.request = request;
        this.client = client;
    }

    @Override
    public void run() {
        // Reloading comes before the fetch, so the stored config is queued first; if fetch returns
        // null, the cached one is the only config queued.
        request.reload();
        if (request.value != null) {
            handOn(RequestType.CACHED_CONFIG, request.value);
        }
        // Both paths run on whichever thread runs this task, so the fetch blocks it until the
        // client returns.
        RolloutRule fetched = request.fetch(client);
        if (fetched != null) {
            handOn(RequestType.FORCE_REMOTE_CONFIG, fetched);
        }
    }

    /**
     * The rule is cast to ConfigRegistry, so any other RolloutRule type throws ClassCastException
     * here.
     */
    private void handOn(RequestType type, RolloutRule rule) {
        // the version of the request's value (when the server answered with it) names the config's revision
        config.getRequestProcessor().enqueueConfig(type, (ConfigRegistry) rule, String.valueOf(request.version().get()));
    }
}
