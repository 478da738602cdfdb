/*
 * Binds a target and a map from action names to methods under one name, and routes calls through
 * ApptimizeManager. invoke sends an event at once, while invokeLater and flush enqueue one, and
 * each event carries the name, the action and a version supplier. When a call for this name
 * arrives, send runs it on the manager's worker thread: a null action, as flush produces, reloads
 * the target, and any other action is called reflectively on the method mapped to it. checksum
 * hashes every bound entry, so handlers with the same action names and method signatures give the
 * same sum.
 */
package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * The methods bound to one name. Calls go through the manager to the process that holds the SDK's state,
 * where {@link #send(String, Object[])} runs them on the target.
 */
public class ActionHandler {
    private static final String TAG = ActionHandler.class.getSimpleName();

    private final Object target;
    private final ApptimizeManager manager;
    private final String name;
    private final Map<String, Method> methods;

    ActionHandler(Object target, ApptimizeManager manager, String name, Map<String, Method> methods) {
        this.target = target;
        this.manager = manager;
        this.name = name;
        this.methods = methods;
    }

    /** Tells the bound methods apart from those bound to the same name in another build. */
    long checksum() {
        // Summing makes the result independent of the map's iteration order, and long overflow
        // wraps silently. Each term is the key's hash times 31 plus the signature's hash; for
        // example, hashes 2 and 5 give 67.
        long checksum = 0;
        for (Map.Entry<String, Method> entry : methods.entrySet()) {
            checksum += entry.getKey().hashCode() * 31L + entry.getValue().toGenericString().hashCode();
        }
        return checksum;
    }

    /** Whether no method is bound. */
    public boolean isDisabled() {
        return methods.isEmpty();
    }

    /** The target's state has changed: the other processes load it again. */
    public void flush(Supplier<Long> version) {
        manager.enqueueEvent(name, null, version, new Object[0]);
    }

    /** Calls the bound method now. */
    public void invoke(String action, Supplier<Long> version, Object... args) {
        manager.sendEvent(name, action, version, args);
    }

    /** Calls the bound method on the SDK's worker. */
    public void invokeLater(String action, Supplier<Long> version, Object... args) {
        manager.enqueueEvent(name, action, version, args);
    }

    /** Runs a call that has arrived for this name on the SDK's thread: a flush reloads the target's state. */
    void send(final String action, final Object[] args) {
        manager.runOnWorkerThread(new LabeledRunnable() {
            public void run() {
                // A null action marks a flush, so the target must implement ChangeCallback here.
                if (action == null) {
                    ((ChangeCallback) target).reload();
                    return;
                }
                try {
                    // The action must be a key of methods.
                    methods.get(action).invoke(target, args);
                } catch (IllegalAccessException e) {
                    Logger.error(TAG, name, e);
                } catch (InvocationTargetException e) {
                    // Logs the exception that the bound method itself threw, not the reflective
                    // wrapper.
                    Logger.error(TAG, name, e.getCause());
                }
            }
        });
    }
}
