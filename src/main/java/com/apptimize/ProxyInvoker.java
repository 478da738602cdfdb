/*
 * Forwards a receiver, a reflected Method and eight arguments unchanged to
 * CompatHelper.dispatchInvoke and returns its result.
 */
package com.apptimize;

import java.lang.reflect.Method;

public class ProxyInvoker {
    public static Object invoke(Object receiver, Method method, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7, Object arg8) {
        return CompatHelper.dispatchInvoke(receiver, method, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8);
    }
}
