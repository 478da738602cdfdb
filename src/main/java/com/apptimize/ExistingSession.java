/*
 * Opens the helper's writable database and begins a transaction in the constructor; every read
 * then goes through that same database and transaction.
 */
package com.apptimize;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import org.json.JSONObject;

/**
 * A session on a database that exists, in one transaction.
 */
class ExistingSession implements DatabaseSession {
    final EventDatabaseHelper helper;
    final SQLiteDatabase database;

    ExistingSession(EventDatabaseHelper helper) {
        this.helper = helper;
        this.database = helper.openWritable();
        database.beginTransaction();
    }

    @Override
    public void commit() {
        // Only marks the transaction successful; nothing is written until close ends it.
        database.setTransactionSuccessful();
    }

    @Override
    public void close() {
        // On Android, a transaction ended without the successful mark is rolled back, so commit
        // must come before close for changes to stay.
        database.endTransaction();
    }

    @Override
    public String getString(String key) {
        return helper.queryValue(database, key);
    }

    @Override
    public List<JSONObject> loadEvents() {
        return helper.loadEvents(database);
    }

    @Override
    public int size() {
        return helper.countEvents(database);
    }

    @Override
    public JSONObject toJson() {
        return helper.loadConfig(database);
    }
}
