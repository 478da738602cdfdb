/*
 * Exposes the vertical part of a TextView's gravity as an integer property. Reads return only the
 * vertical bits, and writes replace those bits through the shared setGravityBits helper while
 * keeping the horizontal ones. The setter used for reflection is looked up by a name decoded at
 * class load.
 */
package com.apptimize;

import android.view.Gravity;
import android.widget.TextView;

import java.lang.reflect.Method;

@SuppressWarnings("WeakerAccess")
class VerticalGravityProperty extends GravityProperty {
    /**
     * Decoded during class initialization, so it is ready before any getSetterMethod call.
     */
    private static final String methodName = decode("");

    VerticalGravityProperty() {
    }

    // Strings are stored XOR-encoded and decoded once on class load
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            // Same five-position key cycle as the other decode routines, with this class's own
            // keys.
            switch (i % 5) {
                case 0:
                    key = 55;
                    break;
                case 1:
                    key = 44;
                    break;
                case 2:
                    key = 44;
                    break;
                case 3:
                    key = 6;
                    break;
                default:
                    key = 92;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars).intern();
    }

    @Override
    public Class<TextView> getViewClass() {
        return TextView.class;
    }

    @Override
    public Method getSetterMethod() throws NoSuchMethodException {
        // getMethod finds only public methods, inherited ones included, and throws
        // NoSuchMethodException when no public method with this name takes a single int.
        return TextView.class.getMethod(methodName, int.class);
    }

    @Override
    public void setValue(TextView view, Integer gravity) {
        // The gravity is unboxed, so a null value throws NullPointerException; any bits of it
        // outside Gravity.VERTICAL_GRAVITY_MASK are ignored.
        setGravityBits(view, gravity, Gravity.VERTICAL_GRAVITY_MASK);
    }

    @Override
    public Integer getValue(TextView view) {
        // For a view gravity of 0x51 this returns 0x50, dropping the horizontal bits.
        return view.getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
    }
}
