package com.apptimize;

import org.json.JSONException;

class TimestampSupplier implements Supplier<Long>
{
    final ConfigStoreManager outer;
    
    TimestampSupplier(final ConfigStoreManager outer) {
        this.outer = outer;
    }
    
    @Override
    public Long get() {
        try {
            return StreamUtil.toLong(JsonValues.parse(this.outer.currentConfig.get().getTimestampValue()));
        }
        catch (JSONException ex) {
            this.outer.context.getEventTracker().recordError(EventType.TIMESTAMP_READ_FAILED, ex);
            return 0L;
        }
    }
}
