/*
 * A single shared instance over one private SharedPreferences file named after this class. Reads
 * go straight to the file. Every write goes through execute, which opens an editor, lets a writer
 * stage its changes, and commits them synchronously.
 */
package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own shared preferences.
 */
class PrefsStore {
    private static final PrefsStore instance = new PrefsStore();

    static PrefsStore getInstance() {
        return instance;
    }

    private SharedPreferences preferences(Context context) {
        // The file name is this class's fully qualified name, so moving or renaming the class
        // points it at a different file.
        return context.getSharedPreferences(PrefsStore.class.getName(), Context.MODE_PRIVATE);
    }

    String getString(Context context, String key, String defaultValue) {
        return preferences(context).getString(key, defaultValue);
    }

    void putString(Context context, String key, String value) {
        // PrefsStringWriter stages the key and value, and execute commits the change before this
        // method returns.
        execute(context, new PrefsStringWriter(this, key, value));
    }

    /** Runs the writer on the preferences and commits what it wrote, one writer at a time. */
    synchronized void execute(Context context, PreferencesWriter writer) {
        // The method's lock covers read, write and commit together, so two writers'
        // read-modify-write steps cannot interleave.
        SharedPreferences preferences = preferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        writer.write(preferences, editor);
        // commit writes synchronously; its boolean result is not checked.
        editor.commit();
    }
}
