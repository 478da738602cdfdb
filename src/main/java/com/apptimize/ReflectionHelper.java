/*
 * Looks up a view property's setter or getter by reflection every time a value is set or read. It
 * tries the candidate names in the order given and takes the first public method that fits. A
 * failed lookup or a failed invocation becomes a BindingException carrying the cause's text.
 */
package com.apptimize;

import java.lang.reflect.Method;

/**
 * A view property reached through its methods by name: of the given names, the one that takes a single value is the
 * setter, the one that takes none and returns the value is the getter.
 */
class ReflectionHelper<V, T> implements ViewProperty<V, T> {
    private final Class<T> viewClass;
    private final Class<V> valueClass;
    private final String[] names;

    private ReflectionHelper(Class<T> viewClass, Class<V> valueClass, String[] names) {
        this.viewClass = viewClass;
        this.valueClass = valueClass;
        this.names = names;
    }

    /**
     * Names are tried left to right, so the preferred name goes first.
     */
    static <V, T> ViewProperty<V, T> findMethod(Class<T> viewClass, Class<V> valueClass, String... names) {
        return new ReflectionHelper<V, T>(viewClass, valueClass, names);
    }

    @Override
    public Class<T> getViewClass() {
        return viewClass;
    }

    @Override
    public Method getSetterMethod() throws NoSuchMethodException {
        for (String name : names) {
            try {
                // getMethod matches the parameter type exactly, so a setter that takes a supertype
                // of valueClass, or the boxed form of a primitive valueClass, is not found.
                return viewClass.getMethod(name, valueClass);
            } catch (NoSuchMethodException e) {
                // try the next name
            }
        }
        // Reached only when no name has a public one-argument method taking valueClass; the
        // message lists every name joined by slashes.
        throw new NoSuchMethodException(viewClass.getName() + " has no setter " + String.join("/", names));
    }

    private Method getGetterMethod() throws NoSuchMethodException {
        for (String name : names) {
            try {
                Method method = viewClass.getMethod(name);
                // The return type must be exactly valueClass. A no-argument method of that name
                // that returns anything else is passed over, and the next name is tried.
                if (method.getReturnType() == valueClass) {
                    return method;
                }
            } catch (NoSuchMethodException e) {
                // try the next name
            }
        }
        throw new NoSuchMethodException(viewClass.getName() + " has no getter " + String.join("/", names));
    }

    @Override
    public void setValue(T view, V value) throws BindingException {
        try {
            // The setter is looked up again on every call; nothing is cached between calls.
            getSetterMethod().invoke(view, value);
        } catch (ReflectiveOperationException e) {
            // Catches both a missing method and a method that throws, because
            // NoSuchMethodException and InvocationTargetException are both
            // ReflectiveOperationExceptions.
            throw new BindingException(e.toString());
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public V getValue(T view) throws BindingException {
        try {
            // The cast is unchecked; for a primitive valueClass, invoke returns the boxed value.
            return (V) getGetterMethod().invoke(view);
        } catch (ReflectiveOperationException e) {
            throw new BindingException(e.toString());
        }
    }
}
