/*
 * Puts one Date into SharedPreferences, as its epoch milliseconds under a fixed key.
 */
package com.apptimize;

import android.content.SharedPreferences;

import java.util.Date;

class PreferenceDateWriter implements PreferencesWriter
{
    final PrefsStore store;
    final String key;
    final Date value;
    
    PreferenceDateWriter(final PrefsStore store, final String key, final Date value) {
        this.store = store;
        this.key = key;
        this.value = value;
    }
    
    @Override
    public void write(final SharedPreferences sharedPreferences, final SharedPreferences.Editor editor) {
        // Read it back with getLong. The change takes effect only when the caller commits or
        // applies the editor.
        editor.putLong(this.key, this.value.getTime());
    }
}
