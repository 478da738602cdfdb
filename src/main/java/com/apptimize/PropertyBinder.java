/*
 * Interface for experiment-tree nodes that bind view properties and methods, with lifecycle calls
 * for prepare, release, reset, stop, attach and detach.
 */
package com.apptimize;

import java.lang.reflect.Method;

public interface PropertyBinder extends ExperimentNode {
    void prepare();

    void release();

    void bindView(ExperimentNode bindings, Integer mask);

    void reset();

    <S, T, V> void bindMethod(Binding<S, T, V> binding, Method method);

    void stop();

    void attach();

    void detach();
}
