/*
 * Collects reflective Methods under string keys for one target object. It then turns them into an
 * ActionHandler, which build also registers with the manager under the chosen name.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class MethodBinderBuilder {
    private Object target;
    private String name;
    private Map<String, Method> methods;

    public MethodBinderBuilder(Object target) {
        this.target = target;
        this.name = target.getClass().getName();
        this.methods = new HashMap<>();
    }

    /**
     * This overrides the default of the target's class name and changes the key that build
     * registers under, so call it before build.
     */
    public MethodBinderBuilder withName(String name) {
        this.name = name;
        return this;
    }

    public MethodBinderBuilder bind(String key, Method method) {
        // This lets non-public methods be invoked reflectively later. A second bind with the same
        // key replaces the earlier method.
        method.setAccessible(true);
        this.methods.put(key, method);
        return this;
    }

    public ActionHandler build(ApptimizeManager manager) {
        ActionHandler handler = new ActionHandler(this.target, manager, this.name, this.methods);
        manager.registerHandler(this.name, handler);
        return handler;
    }
}
