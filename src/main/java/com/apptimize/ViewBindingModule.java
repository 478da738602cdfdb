/*
 * Registers one binding that maps a numeric config value, through FloatNumberConverter, onto any
 * View's alpha; the property reads and writes alpha directly and reports View as the class it
 * applies to.
 */
package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;

/**
 * Binds a view's alpha.
 */
class ViewBindingModule {
    static void register(BindingRegistry registry) {
        registry.register(Binding.create("", BindingTypeNames.NUMERIC, new FloatNumberConverter(), new ViewProperty<Float, View>() {
            public Class<View> getViewClass() {
                return View.class;
            }

            public Method getSetterMethod() throws NoSuchMethodException {
                return View.class.getMethod("", float.class);
            }

            public void setValue(View view, Float alpha) {
                view.setAlpha(alpha);
            }

            public Float getValue(View view) {
                return view.getAlpha();
            }
        }));
    }
}
