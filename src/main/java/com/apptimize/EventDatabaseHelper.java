/*
 * Wraps an Android SQLite database that stores records as JSON text, together with key/value rows
 * and a single config row. Callers reach it through open(): if the database file is absent,
 * creation is handed to the thread pool and a CreatingSession is returned; otherwise an
 * ExistingSession is returned. The created and creating flags, shared between open(),
 * scheduleCreate(), createDatabase() and openWritable(), keep creation from being scheduled twice.
 * The package-private load, insert, count and delete methods take an already opened
 * SQLiteDatabase, and all SQL text and table or column names come from the STRINGS table.
 */
package com.apptimize;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class EventDatabaseHelper extends SQLiteOpenHelper implements StorageBackend {

    // obfuscated string table, decoded once at class load
    private static final String[] STRINGS;

    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                ""
        };
        // Each entry is decoded once here, so later code indexes STRINGS directly with no decoding
        // per call.
        STRINGS = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            STRINGS[i] = decode(encoded[i]);
        }
    }

    static final String TAG = EventDatabaseHelper.class.getSimpleName();
    private final String databaseName;
    // thread pool that SQLite operations will be submitted to
    private final ThreadPoolExecutor executor;
    // keep one data store per database type
    private static Map<DatabaseType, DataStore> instances =  new HashMap<DatabaseType, DataStore>();
    private Context context;
    /**
     * Set when a creation task has been submitted; while it is set, databaseExists() reports false
     * even if the file has already appeared.
     */
    private AtomicBoolean creating = new AtomicBoolean(false);
    //whether the onCreate method has actually been called (even if the database already existed, it won't have been called)
    private AtomicBoolean created =  new AtomicBoolean(false);

    // XORs each character with a repeating five-value key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 69;
                    break;
                case 1:
                    mask = 88;
                    break;
                case 2:
                    mask = 89;
                    break;
                case 3:
                    mask = 112;
                    break;
                default:
                    mask = 78;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * Synchronized on the class, so the check and put happen as one step and two threads cannot
     * create two providers for one type.
     */
    public static synchronized DataStore getInstance(Context context, DatabaseType type, ThreadPoolExecutor executorService) {
        if (!instances.containsKey(type)) {
            instances.put(type, new LazyCacheProvider(context, type, executorService));
        }
        return instances.get(type);
    }

    public EventDatabaseHelper(Context context, DatabaseType kind, ThreadPoolExecutor executor) {
        // Schema version 6; SQLiteOpenHelper calls onUpgrade when the stored version is lower.
        super(context, nameFor(kind), null, 6);
        this.databaseName = nameFor(kind);
        this.context = context;
        this.executor = executor;
    }

    private static String nameFor(DatabaseType kind) {
        if (kind == DatabaseType.GENERAL) {
            return STRINGS[15];
        } else {
            return STRINGS[16];
        }
    }

    @Override
    public void createDatabase() {
        SQLiteDatabase database = getWritableDatabase();

        Logger.debug(TAG, STRINGS[40] + databaseName);
        database.execSQL(STRINGS[39]);
        database.execSQL(STRINGS[38]);

        onCreate(database);
        created.set(true);
    }


    public void onCreate(SQLiteDatabase db) {
        db.execSQL(STRINGS[24]);
        db.execSQL(STRINGS[25]);
    }

    /**
     * Runs a fixed set of statements for any old version, then one extra statement only when
     * upgrading from a version below 5, and finally rebuilds through onCreate.
     */
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL(STRINGS[30]);
        database.execSQL(STRINGS[29]);
        database.execSQL(STRINGS[33]);
        database.execSQL(STRINGS[28]);
        database.execSQL(STRINGS[32]);

        if (oldVersion < 5) {
            database.execSQL(STRINGS[31]);
        }

        onCreate(database);
    }

    /**
     * The row's id and its JSON text go into two columns. A JSONException from toJson propagates
     * to insertEvents; an insert failure (-1) is only logged.
     */
    private void insertEvent(SQLiteDatabase database, EventRecord row) throws JSONException {
        if (null == row) {
            throw new NullPointerException();
        }

        ContentValues values = new ContentValues();
        values.put(STRINGS[10], row.id);
        values.put(STRINGS[9], row.toJson().toString());
        long id = database.insert(STRINGS[11], null, values);
        if (id == -1L) {
            Logger.warn(TAG, STRINGS[12]);
        }
    }

    /**
     * A null or empty list is logged and skips the database. A record that fails JSON conversion
     * is logged and the loop continues; a null element throws from insertEvent and ends the loop,
     * since only JSONException is caught.
     */
    void insertEvents(SQLiteDatabase database, List<EventRecord> rows) {
        if (null == rows) {
            Logger.debug(TAG, STRINGS[1]);
            return;
        }
        if (rows.isEmpty()) {
            Logger.debug(TAG, STRINGS[0]);
            return;
        }
        for (EventRecord record : rows) {
            try {
                insertEvent(database, record);
            } catch (JSONException e) {
                Logger.error(TAG, STRINGS[2], e);
            }
        }
    }

    /**
     * Column 0 of each row is parsed as JSON. Rows that fail to parse are skipped, so the list can
     * be shorter than countEvents(). On a query failure, whatever was collected so far is
     * returned, so the result is never null.
     */
    final List<JSONObject> loadEvents(SQLiteDatabase database) {
        Cursor cursor = null;
        List<JSONObject> events = new ArrayList<JSONObject>();
        try {
            cursor = database.rawQuery(STRINGS[19], new String[0]);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                try {
                    events.add(new JSONObject(cursor.getString(0)));
                } catch (JSONException e) {
                    Logger.error(TAG, STRINGS[17], e);
                }
                cursor.moveToNext();
            }
        } catch (Exception e) {
            Logger.error(TAG, STRINGS[18], e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return events;
    }

    /**
     * Returns column 0 of the first row as an int, or 0 when there are no rows or the query fails.
     */
    final int countEvents(SQLiteDatabase database) {
        Cursor cursor = null;
        int count = 0;
        try {
            cursor = database.rawQuery(STRINGS[13], new String[0]);
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            Logger.error(TAG, STRINGS[14], e);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Column 1 is parsed as JSON and column 0 is the stored id. A mismatch with the JSON's
     * sequence number is only warned about, and the object is still returned. Returns null when
     * there are no rows or on any error.
     */
    JSONObject loadConfig(SQLiteDatabase database) {
        Cursor cursor = null;
        JSONObject data = null;
        try {
            cursor = database.rawQuery(STRINGS[37], new String[0]);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                JSONObject loaded = new JSONObject(cursor.getString(1));
                long id = EventRecord.readSequenceNumber(loaded);
                long storedId = cursor.getLong(0);
                if (id != storedId) {
                    Logger.warn(TAG, STRINGS[34]);
                }
                data = loaded;
            }
        } catch (JSONException e) {
            Logger.error(TAG, STRINGS[35], e);
        } catch (Exception e) {
            Logger.error(TAG, STRINGS[36], e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return data;
    }

    void deleteEvents(SQLiteDatabase database, List<JSONObject> events) {

        StringBuilder ids = new StringBuilder();
        // The separator goes only before the second and later ids. Events whose sequence number
        // cannot be read are left out, so with three events and one unreadable, ids holds two.
        for(int i = 0; i != events.size(); i++ ) {
            try {
                final long id = EventRecord.readSequenceNumber(events.get(i));
                if (ids.length() != 0) {
                    ids.append(STRINGS[3]);
                }

                ids.append(id);
            }catch (JSONException e){
                Logger.error(TAG, STRINGS[7], e);
            }
        }
        int affected = database.delete(STRINGS[4], STRINGS[8] + ids.toString() + "", new String[0]);
        // A count that differs is logged, not thrown; in the example above, deleting both listed
        // rows gives affected 2 against size 3.
        if (affected != events.size()) {
            Logger.info(TAG, STRINGS[6] + events.size() + STRINGS[5] + affected);
        }
    }

    /**
     * Null key or value throws before any database work; a failed insert only logs a warning.
     */
    void insertKeyValue(SQLiteDatabase database, String key, String value) {
        if (null == key) {
            throw new NullPointerException();
        }
        if (null == value) {
            throw new NullPointerException();
        }
        ContentValues values = new ContentValues();
        values.put("", key);
        values.put("", value);
        long id = database.insert(STRINGS[27], null, values);
        if (id == -1L) {
            Logger.warn(TAG, STRINGS[26]);
        }
    }

    void execute(SQLiteDatabase database, String argument) {
        if (null == argument) {
            throw new NullPointerException();
        }
        // The argument is bound as the single parameter of the statement, not concatenated into
        // the SQL.
        Object[] args = {argument};
        database.execSQL(STRINGS[20], args);
    }

    /**
     * Returns column 0 of the first matching row, or null when nothing matches or the query fails;
     * the key is bound as a parameter.
     */
    String queryValue(SQLiteDatabase database, String key) {
        Cursor cursor = null;
        String value = null;
        try {
            String[] args = {key};
            cursor = database.rawQuery(STRINGS[23], args);
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                value = cursor.getString(0);
            }
        } catch (Exception e) {
            Logger.error(TAG, STRINGS[22] + key, e);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return value;
    }

    /**
     * Order matters: a finished creation wins, a pending one reports false so callers get a
     * CreatingSession, and only otherwise is the file checked on disk.
     */
    private synchronized boolean databaseExists() {
        if (created.get()) {
            return true;
        }
        if (creating.get()) {
            return false;
        }
        return context.getDatabasePath(databaseName).exists();

    }

    private void scheduleCreate() {
        // compareAndSet lets only one caller submit a task, even when several race here; once
        // created is set, nothing is submitted.
        if (!created.get() && creating.compareAndSet(false, true)) {
            Logger.verbose(TAG, STRINGS[21] + databaseName);
            executor.submit(new CreateDatabaseTask(this));
        }
    }

    /**
     * Unlike createDatabase(), this runs only onCreate's statements, and only the first time for
     * this helper instance.
     */
    final SQLiteDatabase openWritable() {
        SQLiteDatabase database = getWritableDatabase();
        // run onCreate once for this helper instance
        if (!created.get()) {
            onCreate(database);
            created.set(true);
        }
        return database;
    }

    @Override
    synchronized public DatabaseSession open() {
        if (!databaseExists()) {
            scheduleCreate();
            return new CreatingSession(this);
        }
        return new ExistingSession(this);

    }

    @Override
    public EventRecorder createRecordSink() {
        return new CursorRecordSink(this);
    }
}
