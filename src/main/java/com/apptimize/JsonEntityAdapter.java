/*
 * Wraps another JSONObject converter so that each conversion also attaches JSON data to the
 * entity. reverse stores the produced JSON on the entity with setJson, and convert sets the
 * entity's context from the source JSON through ElementContext.fromJson. The target type is taken
 * from the wrapped converter.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entity adapters are used to convert passed in Json to and from Entity objects
 */
public class JsonEntityAdapter<E extends Entity> implements Converter<JSONObject, E> {
    private Converter<JSONObject, E> converter;

    /**
     * Returns a raw JsonEntityAdapter; because the constructor is private, this is the only way to
     * create one.
     */
    public static <E extends Entity> JsonEntityAdapter wrap(final Converter<JSONObject, E> converter) {
        return new JsonEntityAdapter<>(converter);
    }

    private JsonEntityAdapter(final Converter<JSONObject, E> converter) {
        this.converter = converter;
    }

    @Override
    public JSONObject reverse(final E entity) throws JSONException {
        // The wrapped converter runs first, so a JSONException from it propagates before the
        // entity is changed.
        final JSONObject json = converter.reverse(entity);
        entity.setJson(json);
        return json;
    }

    @Override
    public E convert(final JSONObject json) throws JSONException {
        final E entity = converter.convert(json);
        entity.setContext(ElementContext.fromJson(json));
        return entity;
    }

    @Override
    public Class<JSONObject> getSourceType() {
        return JSONObject.class;
    }

    @Override
    public Class<? extends E> getTargetType() {
        return converter.getTargetType();
    }
}
