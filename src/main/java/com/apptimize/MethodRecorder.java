/*
 * A static helper that writes one verbose line under ViewTracker's tag, naming both the method
 * called and the binding's property name.
 */
package com.apptimize;

import java.lang.reflect.Method;

/**
 * Logs the setters that app code calls on tracked views.
 */
class MethodRecorder {
    static void record(Binding<?, ?, ?> binding, Method method) {
        Logger.verbose(ViewTracker.TAG, "App code called " + method + " for " + binding.getPropertyName());
    }
}
