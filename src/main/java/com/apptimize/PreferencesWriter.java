/*
 * A callback given both the preferences, to read current values, and the editor, to stage changes
 * before they are committed.
 */
package com.apptimize;

import android.content.SharedPreferences;

/**
 * A change to the SDK's preferences, made by {@link PrefsStore#execute}.
 */
interface PreferencesWriter {
    void write(SharedPreferences preferences, SharedPreferences.Editor editor);
}
