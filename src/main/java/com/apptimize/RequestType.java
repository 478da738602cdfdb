/*
 * Seven reasons for a config request. The constants carry no fields, only identity and declaration
 * order.
 */
package com.apptimize;

/**
 * Why a config request was made; requests that carry a config are merged into {@link #PROCESS_CONFIG}.
 */
public enum RequestType {
    CACHED_CONFIG,
    FORCE_REMOTE_CONFIG,
    PARSE_REMOTE_CONFIG,
    MANUAL_OVERRIDES,
    ADD_MANUAL_OVERRIDES,
    REMOVE_MANUAL_OVERRIDES,
    PROCESS_CONFIG
}
