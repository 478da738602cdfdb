package com.apptimize;

import java.lang.reflect.Method;

public class ProxyInvoker {
    public static Object invoke(Object listener, Method method, Object callback, Object provider, Object delegate, Object animation, Object manager, Object client, Object view, Object pager) {
        return CompatHelper.dispatchInvoke(listener, method, callback, provider, delegate, animation, manager, client, view, pager);
    }
}
