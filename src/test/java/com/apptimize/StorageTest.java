/*
 * Checks the storage side of a running SDK under Robolectric. Each test begins with
 * Apptimize.setup, ends with shutdown, and reads the ConfigHolder that the setup leaves in
 * Apptimize.controller. One test round-trips a long attribute through an AttributeStore and
 * through a second store that shares its MemoryStore. The other restarts the SDK with changed
 * marker and prefs state, and watches CacheStore move from not allowed to allowed and then to
 * stopped.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// User attributes and safe mode from the SDK's start, then CacheStore's rules.
@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    /**
     * The running SDK's holder. start() assigns it again each time, which matters when a test
     * restarts the SDK partway through.
     */
    private ConfigHolder holder;

    @Before
    public void start() {
        // The marker test also calls this after a shutdown, so it must both set the SDK up and
        // re-read Apptimize.controller.
        Apptimize.setup(RuntimeEnvironment.getApplication(), "app-key");
        holder = Apptimize.controller;
    }

    @After
    public void stop() {
        Apptimize.shutdown();
    }

    // A value that an owner keeps in an AttributeStore is saved and read back by a new store on the same
    // database; a value gone null is removed. The database's name and SQL are hidden (""), so the database is a
    // MemoryStore.
    @Test
    public void attributeSavedIsReadBackByNewStore() throws Exception {
        MemoryStore database = new MemoryStore();
        Owner owner = new Owner();
        AttributeStore store = new AttributeStore(owner, database, holder);
        Value saved = new Value(42L);
        // Registering ties the Value to the store under its key "visits". The save below writes
        // getValue() to the shared database, and the test expects it to call the owner's
        // notifyChanged.
        store.register(AttributeStore.longSerializer, saved);
        store.save();
        assertTrue(owner.notified);

        // A fresh store with its own Owner but the same MemoryStore acts as the app after a
        // restart: it can only know 42 from the database.
        AttributeStore restarted = new AttributeStore(new Owner(), database, holder);
        Value loaded = new Value(null);
        restarted.register(AttributeStore.longSerializer, loaded);
        // load hands the stored 42 to loaded.apply, because both Values answer the key "visits".
        restarted.load();
        assertEquals(Long.valueOf(42L), loaded.value);

        saved.value = null;
        store.save();
        // loaded still holds 42 from the first load, so only a load that clears it lets the null
        // check pass.
        restarted.load();
        assertNull(loaded.value);
    }

    // The marker files decide safe mode, and the server's device list can turn it on, which stops the SDK. The
    // markers' names are hidden (""), so both markers are the app's files dir itself. A run marker read less than a
    // minute after the crash marker puts the device on the restricted list (safe mode): so it is at every start here.
    @Test
    public void markerFilesAndDeviceListDecideSafeModeWhichStopsTheSdk() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // start() already ran the marker check during setup, so the first CacheStore comes up not
        // allowed.
        assertFalse(holder.getCacheStore().isAllowed());

        // a crash marker two minutes newer, and the SDK's prefs (the restricted list) cleared: no safe mode
        Apptimize.shutdown();
        // The SDK is shut down first so that the next start reads the cleared prefs and the moved
        // timestamp afresh. Clearing drops the restricted entry that the previous start wrote.
        context.getSharedPreferences(PrefsStore.class.getName(), Context.MODE_PRIVATE).edit().clear().commit();
        // now + 120000 ms gives a gap of two minutes, more than the 60000 ms of a minute, so the
        // restriction rule does not fire on the next start.
        DiskStorage.getFilesDir(context).setLastModified(System.currentTimeMillis() + 120000L);
        // start() reassigns holder, so getCacheStore below comes from the new SDK instance.
        start();
        CacheStore store = holder.getCacheStore();
        assertTrue(store.isAllowed());

        // the device lists' key is the hidden literal as the code stands; the change stops the SDK
        store.applyResponse(new JSONObject().put("", new JSONArray().put(DeviceIdentifier.getId())));
        assertFalse(store.isAllowed());
        // store is the old instance's CacheStore, and the test still reads it after the SDK has
        // stopped and cleared Apptimize.controller.
        assertNull(Apptimize.controller);
    }

    /**
     * A ValueReader over one mutable Long: apply receives what load reads, getValue supplies what
     * save writes, and shouldClear always answers false.
     */
    static class Value implements ValueReader<Long> {
        Long value;

        Value(Long value) {
            this.value = value;
        }

        public String getKey() {
            return "visits";
        }

        public void apply(Long stored) {
            value = stored;
        }

        public boolean shouldClear() {
            return false;
        }

        public Long getValue() {
            return value;
        }
    }

    /**
     * A ChangeCallback that only records notifyChanged. reload and scheduleSave do nothing and
     * version gives null, so the test drives every save and load itself.
     */
    static class Owner implements ChangeCallback {
        boolean notified;

        public void reload() {
        }

        public void scheduleSave() {
        }

        public void notifyChanged() {
            notified = true;
        }

        public Supplier<Long> version() {
            return null;
        }
    }
}
