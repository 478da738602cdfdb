/*
 * Registers one Boolean binding on View that maps to setEnabled and isEnabled, converting values
 * with the converter TypeHelper gives for Boolean.
 */
package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;

/**
 * Binds whether a view is enabled.
 */
class StateBindingModule {
    static void register(BindingRegistry registry) {
        registry.register(Binding.create("", BindingTypeNames.BOOLEAN, TypeHelper.converterFor(Boolean.class), new ViewProperty<Boolean, View>() {
            public Class<View> getViewClass() {
                return View.class;
            }

            public Method getSetterMethod() throws NoSuchMethodException {
                return View.class.getMethod("", boolean.class);
            }

            public void setValue(View view, Boolean enabled) {
                // enabled is unboxed here, so a null value throws NullPointerException.
                view.setEnabled(enabled);
            }

            public Boolean getValue(View view) {
                return view.isEnabled();
            }
        }));
    }
}
