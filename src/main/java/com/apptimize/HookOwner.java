/*
 * Holds the config holder and controls the SDK's hooks: installHooks sets up the thread hooks and
 * then flushes CompatHelper's installer, and resetState clears CompatHelper's hook list while
 * holding CompatHelper's class lock.
 */
package com.apptimize;

/**
 * Owns the hooks that the SDK installs: installs them at the start, and drops them all when they must stop.
 */
class HookOwner {
    static final String TAG = HookOwner.class.getSimpleName();

    final ConfigHolder stateHolder;

    HookOwner(ConfigHolder stateHolder) {
        this.stateHolder = stateHolder;
    }

    void installHooks() {
        ThreadHookInstaller.installHooks();
        CompatHelper.flushInstaller();
    }

    void resetState() {
        synchronized (CompatHelper.class) {
            CompatHelper.hooks.clear();
        }
    }
}
