/*
 * Registers one binding that turns image values into drawables through a resolver over the
 * DrawableCache and applies them as a view's background. The property reads and writes through
 * getBackground and setBackground, and also exposes its setter, looked up by reflection on View,
 * taking one Drawable. createSource is called twice, so the converter and the drawable source each
 * get their own resolver.
 */
package com.apptimize;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.lang.reflect.Method;

/**
 * Binds a view's background to an image of the image cache.
 */
class DrawableBindingModule {
    static void register(BindingRegistry registry, Resources resources, DrawableCache cache) {
        registry.register(Binding.create("", ImageConverters.IMAGE_TYPE, ImageConverters.converterFor(cache.createSource()),
                new DrawableSource<View>(cache.createSource(), new ViewProperty<Drawable, View>() {
                    public Class<View> getViewClass() {
                        return View.class;
                    }

                    public Method getSetterMethod() throws NoSuchMethodException {
                        return View.class.getMethod("", Drawable.class);
                    }

                    public void setValue(View view, Drawable background) {
                        view.setBackground(background);
                    }

                    public Drawable getValue(View view) {
                        return view.getBackground();
                    }
                })));
    }
}
