/*
 * A hook callback whose invoke passes the called method, its receiver and its arguments to
 * FileLogger.logTrace, tagged with ThreadHookInstaller.simpleName.
 */
package com.apptimize;

import java.lang.reflect.Method;

/**
 * Traces a hooked call into the debug log.
 */
class MethodHook extends HookCallback {
    final Object target;

    MethodHook(Object target) {
        this.target = target;
    }

    @Override
    public void invoke(Method method, Object receiver, Object[] args) {
        FileLogger.logTrace(ThreadHookInstaller.simpleName, method, receiver, args);
    }
}
