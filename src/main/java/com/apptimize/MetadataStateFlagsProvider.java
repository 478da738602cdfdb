/*
 * Reads the current metadata state flags by running ReadStateFlagsTask through the controller's
 * manager and waiting for it, then returns what the task left in a shared box.
 */
package com.apptimize;

import java.util.EnumSet;
import java.util.concurrent.atomic.AtomicReference;

class MetadataStateFlagsProvider extends ThreadSafeSupplier<EnumSet<Apptimize.ApptimizeMetadataStateFlags>> {

    @Override
    public EnumSet<Apptimize.ApptimizeMetadataStateFlags> get() {
        // The box starts with an empty set, so an empty set is returned when the task stores
        // nothing.
        final AtomicReference<EnumSet<Apptimize.ApptimizeMetadataStateFlags>> box = new AtomicReference<EnumSet<Apptimize.ApptimizeMetadataStateFlags>>(EnumSet.noneOf(Apptimize.ApptimizeMetadataStateFlags.class));

        Apptimize.controller.getManager().runAndWait(new ReadStateFlagsTask(this, box));

        return box.get();
    }
}
