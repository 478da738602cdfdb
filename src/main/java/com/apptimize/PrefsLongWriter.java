/*
 * Holds one long value and its key, and on write puts them into the given
 * SharedPreferences.Editor. Committing or applying is left to the caller.
 */
package com.apptimize;

import android.content.SharedPreferences;

class PrefsLongWriter implements PreferencesWriter {
    final String key;
    final long value;
    final PrefsStore store;

    PrefsLongWriter(PrefsStore store, String key, long value) {
        this.store = store;
        this.key = key;
        this.value = value;
    }

    @Override
    public void write(SharedPreferences pref, SharedPreferences.Editor editor) {
        editor.putLong(key, value);
    }
}
