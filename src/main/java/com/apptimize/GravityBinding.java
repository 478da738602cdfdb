package com.apptimize;

import android.view.Gravity;
import android.widget.TextView;

import java.lang.reflect.Method;

class GravityBinding extends GravityProperty {
    private static final String methodName = "";

    private GravityBinding() {

    }

    @Override
    public Class<TextView> getViewClass() {
        return TextView.class;
    }

    @Override
    public Method getGravityMethod() throws NoSuchMethodException {
        return TextView.class.getMethod(methodName, int.class);
    }

    @Override
    public void setGravity(TextView view, Integer gravity) {
        setGravityBits(view, gravity, Gravity.HORIZONTAL_GRAVITY_MASK);
    }

    @Override
    public Integer getGravity(TextView view) {
        return (view.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
    }
}
