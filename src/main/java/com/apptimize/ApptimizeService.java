/*
 * An Android Service that builds a Messenger once when the system creates it, and answers every
 * bind with the binder from a new ServiceBinderSupplier, so each onBind call builds its own.
 */
package com.apptimize;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Messenger;

/**
 * The SDK's service: the app's other processes bind to it to hand their calls to the process that runs it.
 */
public class ApptimizeService extends Service {
    static final String TAG = ApptimizeService.class.getSimpleName();

    Messenger messenger;

    @Override
    public void onCreate() {
        super.onCreate();
        // Android calls onCreate before onBind, so the messenger already exists by the time any
        // process binds.
        messenger = new MessengerProvider(this).get();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinderSupplier(this).get();
    }
}
