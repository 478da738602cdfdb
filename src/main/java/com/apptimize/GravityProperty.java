/*
 * Base for TextView gravity properties, with a helper that rewrites only the masked bits of a
 * view's gravity and one shared instance per axis.
 */
package com.apptimize;

import android.widget.TextView;

@SuppressWarnings("WeakerAccess")
public abstract class GravityProperty implements ViewProperty<Integer, TextView> {
    /**
     * Clears the masked bits, then copies in only the masked bits of gravity; for current 0x31,
     * gravity 0x50 and mask 0x70 the result is 0x51.
     */
    static void setGravityBits(TextView view, int gravity, int mask) {
        int currentGravity = view.getGravity();
        currentGravity &= ~mask;
        currentGravity |= gravity & mask;
        view.setGravity(currentGravity);
    }

    public static final GravityProperty horizontalGravity = new GravityBinding();
    public static final GravityProperty verticalGravity = new VerticalGravityProperty();
}
