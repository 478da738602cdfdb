/*
 * Pairs a Converter between JSON values and model values with a ViewProperty that reads and writes
 * a view. setValue checks the JSON value's type, converts it and writes it; getValue reads the
 * view and converts back; describe wraps name, type and current value in a JSON object. addAlias
 * registers a copy that shares the converter and the property.
 */
package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A named property of a view class: its JSON value is converted to the model value that the view property takes.
 *
 * @param <S> the view type
 * @param <T> the JSON value type
 * @param <V> the model value type
 */
public class Binding<S, T, V> {
    private final String name;
    private final String type;
    private final Converter<T, V> converter;
    private final ViewProperty<V, S> property;
    private final Class<?> modelType;
    private Method method;

    /**
     * Private, so instances come only from create or addAlias.
     */
    private Binding(String name, String type, Converter<T, V> converter, ViewProperty<V, S> property, Class<?> modelType) {
        this.name = name;
        this.type = type;
        this.converter = converter;
        this.property = property;
        this.modelType = modelType;
    }

    public static <S, T, V> Binding<S, T, V> create(String name, String type, Converter<T, V> converter, ViewProperty<V, S> property) {
        // The model type defaults to the converter's target type; only an alias declares a
        // different one.
        return new Binding<S, T, V>(name, type, converter, property, converter.getTargetType());
    }

    /** Registers the same property under another name, declaring another model type. */
    public Binding<S, T, V> addAlias(BindingRegistry registry, String alias, Class<?> aliasType) {
        // The alias shares type, converter and property, so writing under either name sets the
        // same view property; this binding, not the alias, is returned so that addAlias calls can
        // be chained.
        registry.register(new Binding<S, T, V>(alias, type, converter, property, aliasType));
        return this;
    }

    public String getPropertyName() {
        return name;
    }

    public ViewProperty<V, S> getViewDescriptor() {
        return property;
    }

    public Class<?> getModelType() {
        return modelType;
    }

    /**
     * Set from outside; in this class only toString reads it, and it shows as "null" until set.
     */
    public void setMethod(Method method) {
        this.method = method;
    }

    /** The view's current value, as JSON. */
    public Object getValue(View view) throws JSONException, BindingException {
        // The cast throws ClassCastException, not BindingException, for a view that is not of the
        // property's view class.
        return converter.reverse(property.getValue(property.getViewClass().cast(view)));
    }

    /** Sets a JSON value on the view. */
    public void setValue(View view, Object value) throws JSONException, BindingException {
        // A null value also fails isInstance, so it is rejected here, with "null" in the message.
        if (!converter.getSourceType().isInstance(value)) {
            throw new BindingException(name + " takes no " + value);
        }
        // The type check comes first, so the converter only ever receives its declared source
        // type.
        property.setValue(property.getViewClass().cast(view), converter.convert(converter.getSourceType().cast(value)));
    }

    public JSONObject describe(View view) throws JSONException, BindingException {
        JSONObject json = new JSONObject();
        json.put("", name);
        json.put("", type);
        Object value = getValue(view);
        // JSONObject.put with null removes the key instead of storing it, so a null value is
        // stored as JSONObject.NULL.
        json.put("", value == null ? JSONObject.NULL : value);
        return json;
    }

    @Override
    public String toString() {
        return name + " (" + property.getViewClass().getName() + ", " + method + ")";
    }
}
