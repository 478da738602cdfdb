/*
 * Deferred preference write that stages one string under its key on the given editor; it neither
 * reads the preferences nor calls commit or apply.
 */
package com.apptimize;

import android.content.SharedPreferences;

class PrefsStringWriter implements PreferencesWriter {

    final PrefsStore store;
    final String key;
    final String value;

    PrefsStringWriter(PrefsStore store, String key, String value) {
        this.store = store;
        this.key = key;
        this.value = value;
    }

    @Override
    public void write(SharedPreferences preferences, SharedPreferences.Editor editor) {
        editor.putString(key, value);
    }

}
