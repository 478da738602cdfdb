/*
 * Does nothing unless CompatHelper.isHooked() is true. Otherwise it registers an EventForwarder on
 * the named methods of the first analytics class and an ExtraValueForwarder on those of the
 * second, both reporting through this source's SyncManager.
 */
package com.apptimize;

import java.lang.reflect.Method;

/**
 * Hooks the app's calls to analytics libraries, so that each such call is tracked as an app event too.
 */
class AppEventSource {
    private static final String TAG = AppEventSource.class.getSimpleName();

    // the analytics classes and methods that are hooked, and the key of the extra value; hidden like the SDK's other names
    private static final String[] names = {"", "", "", "", ""};

    final SyncManager dispatcher;

    AppEventSource(SyncManager dispatcher) {
        this.dispatcher = dispatcher;
        if (!CompatHelper.isHooked()) {
            return;
        }
        try {
            hook(names[0], names[1], new EventForwarder(this));
            hook(names[2], names[3], new ExtraValueForwarder(this, names[4], SourceType.SOURCE_EVENT));
        } catch (ClassNotFoundException e) {
            // A missing class ends the try block, so the hooks after it are not registered; setup
            // still goes on.
            Logger.info(TAG, "no analytics class to hook: " + e.getMessage());
        } finally {
            // Runs whether or not a class was found, so hooks already registered are still
            // flushed.
            CompatHelper.flushInstaller();
        }
    }

    private static void hook(String className, String methodName, HookCallback callback) throws ClassNotFoundException {
        // Every declared overload with that name is hooked, not only the first.
        for (Method method : Class.forName(className).getDeclaredMethods()) {
            if (method.getName().equals(methodName)) {
                CompatHelper.registerHook(method, callback);
            }
        }
    }
}
