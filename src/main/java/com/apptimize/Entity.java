/*
 * Base for values shown as drawables. Subclasses give a type name, build a drawable and bind to a
 * uri resolver. The context and JSON can be replaced after construction through the setters.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;

import org.json.JSONObject;

/**
 * A value that a view shows as a drawable, with the JSON and the context it was read from.
 */
public abstract class Entity {
    private ElementContext context;
    private JSONObject json;

    protected Entity(ElementContext context) {
        this.context = context;
    }

    public abstract String getTypeName();

    /** A drawable that shows this value in place of the given one. */
    public abstract Drawable createDrawable(Entity entityToReplace);

    public abstract void bindTo(DrawableUriResolver resolver);

    public void setJson(JSONObject json) {
        this.json = json;
    }

    /**
     * Replaces the context given to the constructor.
     */
    public void setContext(ElementContext context) {
        this.context = context;
    }
}
