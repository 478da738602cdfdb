package com.apptimize;

import java.lang.reflect.Method;

/**
 * Binds methods of a target by name, like {@link MethodBinderBuilder}, and hands them out as an {@link EventLogger}.
 */
class ParamBinder implements SessionSource {
    private final Object target;
    private final MethodBinderBuilder builder;

    ParamBinder(Object target) {
        this.target = target;
        this.builder = new MethodBinderBuilder(target).withName(EventLogger.CLASS_NAME + target.getClass().getName());
    }

    ParamBinder bind(String name, Method method) {
        builder.bind(name, method);
        return this;
    }

    EventLogger build(ApptimizeManager manager) {
        return new EventLogger(this, builder.build(manager));
    }

    /** The version of the target's state, when it keeps one. */
    public Supplier<Long> current() {
        return target instanceof ChangeCallback ? ((ChangeCallback) target).currentTime() : null;
    }
}
