package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the method-hooking engine, which a JVM can't host: it records the hooks that the SDK registers and
 * runs the hooks registered for a method when a caller fires that method with a receiver and arguments
 * ({@link #runCallbacks}). When loaded it probes itself: it hooks a Throwable method with the SDK's
 * {@link FlagSetter} and fires it; hooking is on if the probe ran, and that method is the one it offers for hooking.
 */
public class CompatHelper {
    /** Set by the SDK's probe hook when it runs. */
    static boolean hookSucceeded = false;

    /** The name of the Throwable method the engine offers for hooking: the one it probed with. */
    static String selectedTag;

    /** The registered hooks, by hooked method. */
    static final Map<Method, List<HookCallback>> hooks = new HashMap<Method, List<HookCallback>>();

    static {
        Method probe;
        try {
            probe = Throwable.class.getMethod("fillInStackTrace");
        } catch (NoSuchMethodException e) {
            throw new ExceptionInInitializerError(e);
        }
        registerHook(probe, new FlagSetter());
        dispatchInvoke(new Throwable(), probe);
        hooks.remove(probe);
        selectedTag = probe.getName();
    }

    static boolean isHooked() {
        return hookSucceeded;
    }

    static synchronized void registerHook(Method method, HookCallback callback) {
        List<HookCallback> callbacks = hooks.get(method);
        if (callbacks == null) {
            callbacks = new ArrayList<HookCallback>();
            hooks.put(method, callbacks);
        }
        callbacks.add(callback);
    }

    /** Registers the hook only if the method has none yet, so that a second install hooks nothing twice. */
    static synchronized void registerIfAbsent(Method method, HookCallback callback) {
        if (!hooks.containsKey(method)) {
            registerHook(method, callback);
        }
    }

    /** The engine installs registered hooks in a batch; the stand-in installs each one when it is registered. */
    static void flushInstaller() {
    }

    /** Calls the hooked method on the receiver with as many of the given arguments as it takes, then its hooks. */
    static Object dispatchInvoke(Object receiver, Method method, Object... args) {
        Object[] used = Arrays.copyOf(args, method.getParameterTypes().length);
        try {
            method.setAccessible(true);
            return new ReflectiveCallTask(method, receiver, used, method.invoke(receiver, used)).get();
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        }
    }

    /** Runs the hooks registered for the method with the receiver and arguments; returns the method's result. */
    static Object runCallbacks(Object receiver, Method method, Object result, Object[] args) {
        List<HookCallback> callbacks;
        synchronized (CompatHelper.class) {
            callbacks = hooks.containsKey(method) ? new ArrayList<HookCallback>(hooks.get(method)) : new ArrayList<HookCallback>();
        }
        for (HookCallback callback : callbacks) {
            callback.invoke(method, receiver, args);
        }
        return result;
    }
}
