/*
 * A labeled task whose run calls createDatabase on the helper it was given, on whatever thread
 * runs it.
 */
package com.apptimize;

/**
 * Creates the database on the store's pool.
 */
class CreateDatabaseTask extends LabeledRunnable {
    final EventDatabaseHelper helper;

    CreateDatabaseTask(EventDatabaseHelper helper) {
        this.helper = helper;
    }

    @Override
    public void run() {
        helper.createDatabase();
    }
}
