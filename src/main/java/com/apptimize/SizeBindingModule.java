/*
 * Registers one integer binding on View whose value is the width held in the view's LayoutParams.
 * Both reading and writing throw NoOpException when the view has no layout params.
 */
package com.apptimize;

import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Method;

/**
 * Binds a view's layout width.
 */
class SizeBindingModule {
    static void register(BindingRegistry registry) {
        registry.register(Binding.create("", BindingTypeNames.INTEGER, new IntValueAdapter(), new ViewProperty<Integer, View>() {
            public Class<View> getViewClass() {
                return View.class;
            }

            public Method getSetterMethod() throws NoSuchMethodException {
                return View.class.getMethod("", ViewGroup.LayoutParams.class);
            }

            public void setValue(View view, Integer width) throws BindingException {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                if (params == null) {
                    throw new NoOpException("No layout");
                }
                params.width = width;
                // Handing the params back through setLayoutParams makes the view lay itself out
                // again; changing the field alone would not.
                view.setLayoutParams(params);
            }

            public Integer getValue(View view) throws BindingException {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                if (params == null) {
                    throw new NoOpException("No layout");
                }
                return params.width;
            }
        }));
    }
}
