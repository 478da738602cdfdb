/*
 * Base for callbacks that receive the hooked method, its receiver and its arguments.
 */
package com.apptimize;

import java.lang.reflect.Method;

/**
 * Called when a hooked method runs.
 */
public abstract class HookCallback {
    public abstract void invoke(Method method, Object receiver, Object[] args);
}
