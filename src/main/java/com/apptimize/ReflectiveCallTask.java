/*
 * Captures a reflective call's method, receiver, arguments and result when it is constructed. When
 * get is called, it logs them and returns what CompatHelper.runCallbacks produces for them.
 */
package com.apptimize;

import java.lang.reflect.Method;

/**
 * Runs the callbacks for a reflective method call.
 *
 */
class ReflectiveCallTask extends ThreadSafeSupplier<Object> {
    private static final String logTag = "";

    final Method method;
    final Object thisObj;
    final Object[] args;
    /**
     * Passed unchanged to runCallbacks along with the receiver and arguments.
     */
    final Object result;

    ReflectiveCallTask(Method method, Object thisObj, Object[] args, Object result) {
        this.method = method;
        this.thisObj = thisObj;
        this.args = args;
        this.result = result;
    }

    @Override
    public Object get() {
        FileLogger.logTrace(logTag, method, thisObj, args);
        return CompatHelper.runCallbacks(thisObj, method, result, args);
    }
}
