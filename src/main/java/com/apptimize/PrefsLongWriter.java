package com.apptimize;

import android.content.SharedPreferences;

class PrefsLongWriter implements PreferencesWriter {
    final String key;
    final long value;
    final PreferenceStore store;

    PrefsLongWriter(PreferenceStore store, String key, long value) {
        this.store = store;
        this.key = key;
        this.value = value;
    }

    @Override
    public void writeTo(SharedPreferences pref, SharedPreferences.Editor editor) {
        editor.putLong(key, value);
    }
}
