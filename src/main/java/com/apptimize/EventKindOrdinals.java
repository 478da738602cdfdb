/*
 * Maps each EventKind ordinal to a fixed case number: TYPE_D to 1, TYPE_A to 2 and TYPE_B to 3. A
 * slot that is never set stays 0.
 */
package com.apptimize;

class EventKindOrdinals
{
    static final int[] ordinalMap;

    static
    {
        int[] ordinals = new int[EventKind.values().length];

        // Each assignment is guarded on its own, so a constant missing at run time leaves only its
        // own slot at 0.
        try
        {
            ordinals[EventKind.TYPE_D.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) {}

        try
        {
            ordinals[EventKind.TYPE_A.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) {}

        try
        {
            ordinals[EventKind.TYPE_B.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) {}

        ordinalMap = ordinals;
    }
}
