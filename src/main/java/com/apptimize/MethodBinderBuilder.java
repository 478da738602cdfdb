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

    public MethodBinderBuilder withName(String name) {
        this.name = name;
        return this;
    }

    public MethodBinderBuilder bind(String variableName, Method method) {
        method.setAccessible(true);
        this.methods.put(variableName, method);
        return this;
    }

    public ActionHandler build(ApptimizeManager provider) {
        ActionHandler callback = new ActionHandler(this.target, provider, this.name, this.methods);
        provider.registerHandler(this.name, callback);
        return callback;
    }
}
