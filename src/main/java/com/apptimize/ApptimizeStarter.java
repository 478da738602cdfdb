/*
 * Exposes a static stop that delegates to Apptimize.shutdown.
 */
package com.apptimize;

public class ApptimizeStarter {

    public static void stop() {
        Apptimize.shutdown();
    }
}
