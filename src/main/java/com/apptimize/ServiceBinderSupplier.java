/*
 * Supplies the binder of the service's messenger. The field is read on every call, and null is
 * returned while no messenger exists.
 */
package com.apptimize;

import android.os.IBinder;

class ServiceBinderSupplier extends ThreadSafeSupplier<IBinder> {
    final ApptimizeService service;

    ServiceBinderSupplier(ApptimizeService service) {
        this.service = service;
    }

    @Override
    public IBinder get() {
        return service.messenger != null ? service.messenger.getBinder() : null;
    }
}
