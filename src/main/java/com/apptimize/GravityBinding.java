/*
 * Exposes the horizontal part of a TextView's gravity as a property. Reads mask the gravity with
 * RELATIVE_HORIZONTAL_GRAVITY_MASK, and writes go through the inherited setGravityBits with the
 * same mask.
 */
package com.apptimize;

import android.view.Gravity;
import android.widget.TextView;

import java.lang.reflect.Method;

class GravityBinding extends GravityProperty {
    private static final String methodName = "";

    GravityBinding() {

    }

    @Override
    public Class<TextView> getViewClass() {
        return TextView.class;
    }

    @Override
    public Method getSetterMethod() throws NoSuchMethodException {
        // getMethod finds only a public method taking one int, and it throws NoSuchMethodException
        // if none matches.
        return TextView.class.getMethod(methodName, int.class);
    }

    @Override
    public void setValue(TextView view, Integer gravity) {
        setGravityBits(view, gravity, Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
    }

    @Override
    public Integer getValue(TextView view) {
        // For example, gravity START|CENTER_VERTICAL yields only the START bits.
        return (view.getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
    }
}
