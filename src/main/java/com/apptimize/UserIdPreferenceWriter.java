/*
 * A PreferencesWriter that stores one user id in SharedPreferences under a fixed key from its
 * static block.
 */
package com.apptimize;

import android.content.SharedPreferences;

class UserIdPreferenceWriter implements PreferencesWriter {
    final String userId;
    private static final String preferenceKey;

    // Decodes the obfuscated preference key.
    static {
        char[] chars = "".toCharArray();
        int[] key = {127, 119, 41, 100, 71};
        int i = 0;
        while (i < chars.length) {
            chars[i] = (char) (chars[i] ^ key[i % 5]);
            i++;
        }
        preferenceKey = new String(chars).intern();
    }

    UserIdPreferenceWriter(String userId) {
        this.userId = userId;
    }

    @Override
    public void write(SharedPreferences prefs, SharedPreferences.Editor editor) {
        // This only stages the value on the editor and neither applies nor commits it.
        editor.putString(preferenceKey, this.userId);
    }
}
