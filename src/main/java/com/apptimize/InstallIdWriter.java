/*
 * Preferences writer that hands back the stored install id through the reference, generating and
 * saving a random UUID the first time there is none.
 */
package com.apptimize;

import android.content.SharedPreferences;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Reads the install's stored id, storing a new random one when there is none, into a reference.
 */
class InstallIdWriter implements PreferencesWriter {
    final AtomicReference<String> result;

    InstallIdWriter(AtomicReference<String> result) {
        this.result = result;
    }

    @Override
    public void write(SharedPreferences preferences, SharedPreferences.Editor editor) {
        String id = preferences.getString(DeviceUtils.stringTable[15], null);
        // Reading and writing use the same preferences key, so once the edit is saved, later runs
        // find and reuse the generated id.
        if (id == null) {
            id = UUID.randomUUID().toString();
            editor.putString(DeviceUtils.stringTable[15], id);
        }
        result.set(id);
    }
}
