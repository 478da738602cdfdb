/*
 * Preference write step that puts one fixed boolean under one fixed key into the editor it is
 * given. It neither reads the source preferences nor commits or applies the editor.
 */
package com.apptimize;

import android.content.SharedPreferences;

class BooleanPrefsEditor implements PreferencesWriter
{
    final PrefsStore store;
    final String key;
    final boolean value;

    BooleanPrefsEditor(PrefsStore store, String key, boolean value)
    {
        this.store = store;
        this.key = key;
        this.value = value;
    }

    @Override
    public void write(SharedPreferences source, SharedPreferences.Editor editor)
    {
        editor.putBoolean(key, value);
    }
}
