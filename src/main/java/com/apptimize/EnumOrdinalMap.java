package com.apptimize;

class EnumOrdinalMap
{
    static final int[] ordinalMap;

    static
    {
        int[] relativeDir = new int[EventKind.values().length];

        try
        {
            relativeDir[EventKind.TYPE_D.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) {}

        try
        {
            relativeDir[EventKind.TYPE_A.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) {}

        try
        {
            relativeDir[EventKind.TYPE_B.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) {}

        ordinalMap = relativeDir;
    }
}
