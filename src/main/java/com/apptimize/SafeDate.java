/*
 * Subclass of Date whose toString never throws and never returns null. If Date.toString fails, or
 * a debug switch forces the fallback, it formats with a SimpleDateFormat pattern. If that fails
 * too, it returns an empty string. The static block fills the two message strings it uses.
 */
package com.apptimize;

import java.text.SimpleDateFormat;
import java.util.Date;

class SafeDate extends Date {
    private static final String[] strings;

    static {
        // Fills two slots. Each character is XORed with one of five keys chosen by position mod 5,
        // and the result is interned. The first pass goes through default: it stores slot 0, then
        // moves to index 1 with nextCase 0. Case 0 stores slot 1 and publishes the array.
        String[] decoded = new String[2];
        String[] target = decoded;
        int index = 0;
        String encoded = "";
        int nextCase = -1;
        nextString:
        while (true) {
            int currentCase = nextCase;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int limit = length;
            char[] buffer = chars;
            int phase;
            if (length == 1) {
                phase = 0;
            } else {
                phase = 1;
            }
            while (true) {
                if (phase == 0) {
                    char[] work = buffer;
                    int at = pos;
                    while (true) {
                        char ch = work[at];
                        int key;
                        switch (pos % 5) {
                            case 0:
                                key = 46;
                                break;
                            case 1:
                                key = 77;
                                break;
                            case 2:
                                key = 88;
                                break;
                            case 3:
                                key = 77;
                                break;
                            default:
                                key = 54;
                                break;
                        }
                        work[at] = (char) (ch ^ key);
                        pos++;
                        if (limit != 0) {
                            break;
                        }
                        work = buffer;
                        at = limit;
                    }
                    phase = 1;
                    continue;
                }
                if (limit <= pos) {
                    String value = new String(buffer).intern();
                    switch (currentCase) {
                        case 0:
                            target[index] = value;
                            strings = decoded;
                            break nextString;
                        default:
                            target[index] = value;
                            target = decoded;
                            index = 1;
                            encoded = "";
                            nextCase = 0;
                            continue nextString;
                    }
                }
                phase = 0;
            }
        }
    }

    /**
     * Private, so every instance made outside this class must be given a time.
     */
    private SafeDate() { }
    /**
     * The Long is unboxed for Date's long constructor, so passing null throws
     * NullPointerException.
     */
    SafeDate(Long time) { super(time); }

    @Override
    public String toString() {
        // Starts empty so that a failure in both attempts yields an empty string rather than null.
        String dateStr = "";
        try {
            if (DebugSwitches.forceDateFallback) {
                // Forces the fallback through the same catch that handles a real failure.
                throw new AssertionError(strings[0]);
            }
            dateStr = super.toString();
        } catch (AssertionError | Exception e) {
            try {
                // A new formatter on every call, since SimpleDateFormat is not safe to share
                // across threads.
                SimpleDateFormat sdf = new SimpleDateFormat(strings[1]);
                dateStr = sdf.format(this);
            } catch (AssertionError | Exception ignore) { }
        }
        return dateStr;
    }
}
