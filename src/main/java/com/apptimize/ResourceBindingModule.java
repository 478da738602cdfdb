/*
 * Registers one read-only binding that reports a view's id as its resource entry name, looked up
 * in the Resources given at registration. Reading throws NoOpException when the view has no id or
 * the id has no entry name. Writing always throws BindingException.
 */
package com.apptimize;

import android.content.res.Resources;
import android.view.View;

import java.lang.reflect.Method;

/**
 * Binds the resource name of a view's id, which rules match views by; it can't be set.
 */
class ResourceBindingModule {
    static void register(BindingRegistry registry, final Resources resources) {
        registry.register(Binding.create("", BindingTypeNames.DEFAULT, TypeHelper.converterFor(String.class), new ViewProperty<String, View>() {
            public Class<View> getViewClass() {
                return View.class;
            }

            public Method getSetterMethod() throws NoSuchMethodException {
                // Returns a View method found by name with one int parameter, so callers asking
                // for a setter still get a Method; if View has no such method, this throws
                // NoSuchMethodException.
                return View.class.getMethod("", int.class);
            }

            public void setValue(View view, String name) throws BindingException {
                throw new BindingException("A view's id name can't be set");
            }

            public String getValue(View view) throws BindingException {
                if (view.getId() == View.NO_ID) {
                    throw new NoOpException("No id");
                }
                try {
                    return resources.getResourceEntryName(view.getId());
                } catch (Resources.NotFoundException e) {
                    throw new NoOpException("No id name");
                }
            }
        }));
    }
}
