/*
 * Registers one INTEGER-typed binding that applies to every View; it sets the background to a
 * drawable built from a ColorBackground, and reads a color back only while the current background
 * is a ColorDrawable.
 */
package com.apptimize;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.lang.reflect.Method;

/**
 * Binds a view's background color.
 */
class ColorBindingModule {
    static void register(BindingRegistry registry) {
        // getViewClass returns View.class, so Binding's cast accepts any view at all.
        registry.register(Binding.create("", BindingTypeNames.INTEGER, new ColorBackgroundConverter(), new ViewProperty<ColorBackground, View>() {
            public Class<View> getViewClass() {
                return View.class;
            }

            public Method getSetterMethod() throws NoSuchMethodException {
                // getMethod finds only public methods, including inherited ones, and throws
                // NoSuchMethodException when none takes a single int.
                return View.class.getMethod("", int.class);
            }

            public void setValue(View view, ColorBackground color) {
                // View.setBackground replaces any existing background and is available from
                // Android API level 16.
                view.setBackground(color.createDrawable(null));
            }

            public ColorBackground getValue(View view) throws BindingException {
                Drawable background = view.getBackground();
                if (!(background instanceof ColorDrawable)) {
                    // Any other background, or none, since null fails instanceof, throws
                    // NoOpException, so images and gradients are never reported as colors.
                    throw new NoOpException("No background color");
                }
                return new ColorBackground(null, ((ColorDrawable) background).getColor());
            }
        }));
    }
}
