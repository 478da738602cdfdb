/*
 * Gives the timestamp of the store manager's current config as a Long, parsed from its stored JSON
 * value.
 */
package com.apptimize;

import org.json.JSONException;

class TimestampSupplier implements Supplier<Long>
{
    final ConfigStoreManager storeManager;
    
    TimestampSupplier(final ConfigStoreManager storeManager) {
        this.storeManager = storeManager;
    }
    
    @Override
    public Long get() {
        try {
            return StreamUtil.toLong(JsonValues.parse(this.storeManager.currentConfig.get().getTimestampValue()));
        }
        catch (JSONException ex) {
            // A parse failure is recorded as a TIMESTAMP_READ_FAILED error and returns 0.
            this.storeManager.context.getEventTracker().recordError(EventType.TIMESTAMP_READ_FAILED, ex);
            return 0L;
        }
    }
}
