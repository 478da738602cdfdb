/*
 * Entity whose drawable is a plain solid color. Each createDrawable call returns a new
 * ColorDrawable of the stored int and ignores the entity being replaced. Binding to a URI resolver
 * does nothing, since the class holds only a color.
 */
package com.apptimize;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

public class ColorBackground extends Entity {

    private int color;

    public int getColor() {
        return color;
    }

    private static final String typeName = "".intern();

    @Override
    public String getTypeName() {
        return typeName;
    }

    public ColorBackground(ElementContext context, int color) {
        super(context);
        this.color = color;
    }

    @Override
    public Drawable createDrawable(Entity entityToReplace) {
        return new ColorDrawable(color);
    }

    @Override
    public void bindTo(DrawableUriResolver resolver) {
        //does nothing
    }
}
