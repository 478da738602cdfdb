/*
 * Maps each ViewMode ordinal to a 1-based number. Each entry is set in its own guarded block, so a
 * constant missing at run time leaves only its own slot at 0.
 */
package com.apptimize;

class ViewModeOrdinals {
    static final int ordinalMap[] = new int[ViewMode.values().length];

    static { try { ordinalMap[ViewMode.FIRST.ordinal()] = 1; } catch (NoSuchFieldError e) {} }
    static { try { ordinalMap[ViewMode.SECOND.ordinal()] = 2; } catch (NoSuchFieldError e) {} }
    static { try { ordinalMap[ViewMode.THIRD.ordinal()] = 3; } catch (NoSuchFieldError e) {} }
    static { try { ordinalMap[ViewMode.FOURTH.ordinal()] = 4; } catch (NoSuchFieldError e) {} }
}
