/*
 * At construction, checks whether a class named in the string table can be loaded, logging on
 * success and recording a MISSING_DEPENDENCY event otherwise. isViewTracked tests a view's class
 * chain against another table entry. The table is filled once, in the static initializer, before
 * any method can run.
 */
package com.apptimize;

import android.view.View;

public class ViewDependencyCheck {
    private static final String simpleName = ViewDependencyCheck.class.getSimpleName();

    private static void checkDependency(ConfigHolder config) {
        try {
            // Only ClassNotFoundException is caught; Class.forName also initializes the class it
            // finds.
            Class.forName(strings[1]);
            Logger.info(simpleName, strings[0]);
        } catch (ClassNotFoundException e) {
            config.getEventTracker().recordEvent(EventType.MISSING_DEPENDENCY);
        }
    }

    public ViewDependencyCheck(ConfigHolder config) {
        checkDependency(config);
    }

    public static boolean isViewTracked(View view) {
        return ViewUtils.matchesClass(view, strings[2]);
    }

    private static final String[] strings;

    // Decodes the obfuscated string table.
    static {
        String[] encoded = {"", "", ""};
        String[] decoded = new String[3];
        int[] key = {36, 76, 32, 114, 106};
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            int i = 0;
            while (i < chars.length) {
                // Each char is XORed with the key entry at its index mod 5, so the five values
                // repeat along the string.
                chars[i] = (char) (chars[i] ^ key[i % 5]);
                i++;
            }
            // Interned, so equal results share one String instance.
            decoded[n] = new String(chars).intern();
        }
        strings = decoded;
    }
}
