/*
 * Wraps another drawable view property and forwards every call to it unchanged. The one exception
 * is setValue, which also passes the drawable it just set to the DrawableUriResolver. The view
 * class, the setter method and reads all come straight from the wrapped property.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;

import java.lang.reflect.Method;

/**
 * A drawable property of a view that tells the image resolver when it shows one of its drawables.
 */
class DrawableSource<T> implements ViewProperty<Drawable, T> {
    private final DrawableUriResolver resolver;
    private final ViewProperty<Drawable, T> property;

    DrawableSource(DrawableUriResolver resolver, ViewProperty<Drawable, T> property) {
        this.resolver = resolver;
        this.property = property;
    }

    @Override
    public Class<T> getViewClass() {
        return property.getViewClass();
    }

    @Override
    public Method getSetterMethod() throws NoSuchMethodException {
        return property.getSetterMethod();
    }

    @Override
    public void setValue(T view, Drawable value) throws BindingException {
        property.setValue(view, value);
        // Runs only after the wrapped setter returned normally, so a BindingException from it
        // means the resolver is never told.
        resolver.display(value);
    }

    @Override
    public Drawable getValue(T view) throws BindingException {
        return property.getValue(view);
    }
}
