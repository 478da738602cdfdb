/*
 * Registers one binding on TextView whose value is the view's text, with a
 * StringCharSequenceConverter between the stored value and CharSequence.
 */
package com.apptimize;

import android.widget.TextView;

import java.lang.reflect.Method;

/**
 * Binds a text view's text.
 */
class TextBindingModule {
    static void register(BindingRegistry registry) {
        registry.register(Binding.create("", BindingTypeNames.DEFAULT, new StringCharSequenceConverter(), new ViewProperty<CharSequence, TextView>() {
            public Class<TextView> getViewClass() {
                return TextView.class;
            }

            public Method getSetterMethod() throws NoSuchMethodException {
                return TextView.class.getMethod("", CharSequence.class);
            }

            public void setValue(TextView view, CharSequence text) {
                view.setText(text);
            }

            // getText returns the view's current CharSequence, which may be styled text rather
            // than a plain String.
            public CharSequence getValue(TextView view) {
                return view.getText();
            }
        }));
    }
}
