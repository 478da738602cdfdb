/*
 * Collects named methods on one target and turns them into an EventLogger. bind registers each
 * method. build then creates an ActionHandler over the bound map, registers it with the manager
 * under a name derived from the target's class, and wraps it. Bind everything before calling
 * build, because the handler is given the same map.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Binds methods of a target by name, like {@link MethodBinderBuilder}, and hands them out as an {@link EventLogger}.
 */
class ParamBinder implements SessionSource {
    private final Object target;
    private final String name;
    private final Map<String, Method> methods = new HashMap<>();

    ParamBinder(Object target) {
        this.target = target;
        // The handler name is EventLogger.CLASS_NAME followed by the target's fully qualified
        // class name.
        this.name = EventLogger.CLASS_NAME + target.getClass().getName();
    }

    ParamBinder bind(String name, Method method) {
        // setAccessible allows private methods to be called. A later bind under the same name
        // replaces the earlier method.
        method.setAccessible(true);
        methods.put(name, method);
        return this;
    }

    /** The logger's events come as {name, args}: each runs the method bound under its name with its args. */
    EventLogger build(ApptimizeManager manager) {
        ActionHandler handler = new ActionHandler(target, manager, name, methods) {
            @Override
            void send(String action, Object[] event) {
                // event[0] must be a String and event[1] an Object[]; any other shape throws
                // ClassCastException.
                super.send((String) event[0], (Object[]) event[1]);
            }
        };
        manager.registerHandler(name, handler);
        return new EventLogger(this, handler);
    }

    /** The version of the target's state, when it keeps one. */
    public Supplier<Long> current() {
        // Returns null when the target does not implement ChangeCallback.
        return target instanceof ChangeCallback ? ((ChangeCallback) target).version() : null;
    }
}
