/*
 * Tracks per-device, and optionally per-process, cache and marker state that decides whether this
 * instance is active, restricted or allowed, and it prefixes log output to match. The constructor
 * resolves the process name and consumes two marker files through DiskStorage. It then reads and
 * deletes a cache file in the app cache directory, and derives storedId plus the restricted and
 * active flags from id sets kept as JSON arrays in PrefsStore. Later, applyResponse refreshes a
 * stored id set from a server JSON object and may switch the instance to active. reportToServer
 * turns the markers and storedId into tracked events.
 */
package com.apptimize;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CacheStore {
    private static final String logTag;
    private static final String[] strings;

    // Decodes the obfuscated string table.
    static {
        // The loop below turns each of these 43 entries into the element of strings at the same
        // index, so every index used in this class (0 to 42) must stay within this table.
        String[] encoded = {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", ""
        };
        strings = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int mask;
                // The mask repeats every five positions, so position 6 uses the same mask as
                // position 1 (6 % 5 = 1, mask 45); XOR with the same mask twice restores the
                // character.
                switch (pos % 5) {
                    case 0:
                        mask = 51;
                        break;
                    case 1:
                        mask = 45;
                        break;
                    case 2:
                        mask = 114;
                        break;
                    case 3:
                        mask = 60;
                        break;
                    default:
                        mask = 117;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ mask);
            }
            strings[index] = new String(chars).intern();
        }
        // The tag follows the class's simple name, so renaming the class changes every log line
        // tagged with logTag.
        logTag = CacheStore.class.getSimpleName();
    }

    private final Context appContext;
    private final File cacheFile;
    /**
     * Left empty when the process is not looked up or not found; the three name builders then use
     * their non-process variants.
     */
    private String processName = "";
    /**
     * Both markers may stay null; reportToServer clears primaryMarker after reporting it, so it is
     * reported at most once per instance.
     */
    MarkerFile primaryMarker = null;
    MarkerFile secondaryMarker = null;
    private String storedId = null;
    /**
     * Written under the instance lock by applyResponse and setActive, and read under it by
     * isActive and isAllowed.
     */
    private boolean active = false;
    /**
     * Chooses which prefix logMessage uses; set at construction and by applyResponse.
     */
    private boolean syncPending = false;
    private final boolean restricted;
    private final boolean verbose;

    public CacheStore(Context context, ConfigHolder configHolder, boolean perProcess, boolean verbose) {
        boolean traceOn = Apptimize.debugMode;

        appContext = context.getApplicationContext();
        this.verbose = verbose;

        // On this early return and the one for old SDKs, cacheFile stays null and active is true.
        // Because restricted is false, isAllowed gives !false && !true = false.
        if (!verbose && !perProcess) {
            cacheFile = null;
            restricted = false;
            storedId = null;
            syncPending = false;
            active = true;
            return;
        }
        if (Build.VERSION.SDK_INT < 23) {
            cacheFile = null;
            restricted = false;
            storedId = null;
            syncPending = false;
            active = true;
            Apptimize.logWarning(strings[34]);
            return;
        }

        // Matches this pid against the running processes to learn the process name; any exception,
        // including from a null list, leaves processName empty.
        if (perProcess) {
            try {
                int myPid = android.os.Process.myPid();
                ActivityManager manager = (ActivityManager) context.getSystemService(strings[23]);
                List<ActivityManager.RunningAppProcessInfo> procList = manager.getRunningAppProcesses();
                for (ActivityManager.RunningAppProcessInfo procInfo : procList) {
                    if (procInfo.pid == myPid) {
                        processName = procInfo.processName;
                        if (!traceOn) {
                            break;
                        }
                    }
                    if (traceOn) {
                        break;
                    }
                }
            } catch (Exception ignored) { }
        }

        // The primary marker is deleted as it is read, while the secondary one is only reset;
        // either read may return null.
        primaryMarker = DiskStorage.readAndDeleteMarker(context, configHolder, primaryMarkerName());
        if (primaryMarker != null) {
            Logger.info(logTag, strings[24] + primaryMarker.getTimestamp().getTime() + " " + primaryMarker.getTimestamp() + strings[30] + primaryMarker.getValue());
        }
        secondaryMarker = DiskStorage.readAndResetMarker(context, configHolder, secondaryMarkerName());
        if (secondaryMarker != null) {
            Logger.info(logTag, strings[32] + secondaryMarker.getTimestamp().getTime() + " " + secondaryMarker.getTimestamp());
        }

        // StrictMode is loosened only for this read, and the finally block restores the earlier
        // policy even if reading throws.
        StrictMode.ThreadPolicy originalPolicy = StrictMode.allowThreadDiskReads();
        try {
            // This must come after the process lookup, because buildCacheFileName puts processName
            // into the file name.
            cacheFile = new File(context.getCacheDir(), buildCacheFileName());
            storedId = readCacheFile();
        } finally {
            StrictMode.setThreadPolicy(originalPolicy);
        }

        // When the cache file held content, this device id joins the stored set and the file is
        // removed, so the next start does not read it again.
        if (storedId != null) {
            saveIdentity();
            cacheFile.delete();
        }

        // If the first field of the marker value equals table entry 25, storedId is replaced by a
        // fixed entry and the device id is recorded again.
        if (primaryMarker != null && primaryMarker.getValue() != null && primaryMarker.getValue().length() > 0) {
            String[] fields = primaryMarker.getValue().split("");
            if (fields.length > 0 && fields[0].equals(strings[25])) {
                storedId = strings[26];
                saveIdentity();
            }
        }

        // This applies only when no id was set earlier and both markers exist, and the primary
        // timestamp must come before the secondary one plus 60000 ms. For example, with the
        // secondary at 1,000,000 the primary at 1,050,000 qualifies (below 1,060,000) and
        // 1,070,000 does not.
        if (storedId == null && primaryMarker != null && secondaryMarker != null) {
            if (primaryMarker.getTimestamp().getTime() < secondaryMarker.getTimestamp().getTime() + 60000L) {
                storedId = strings[28];
                saveIdentity();
            }
        }

        // Both flags depend only on whether this device id is a member of a preference-backed set;
        // active starts out equal to syncPending.
        Set<String> restrictedIds = loadIdSet(strings[29]);
        restricted = restrictedIds.contains(DeviceIdentifier.getId());
        Logger.info(logTag, strings[31] + restricted + strings[27] + restrictedIds);

        Set<String> activeIds = loadIdSet(strings[33]);
        syncPending = activeIds.contains(DeviceIdentifier.getId());
        active = syncPending;
    }

    /**
     * Returns the first token of the file, split by table entry 41, or null when the file is
     * missing or any read error occurs; the scanner is closed in every case.
     */
    public String readCacheFile() {
        if (!cacheFile.exists()) {
            return null;
        }
        Scanner reader = null;
        try {
            reader = new Scanner(cacheFile, strings[40]);
            return reader.useDelimiter(strings[41]).next();
        } catch (Exception e) {
            Logger.info(logTag, strings[42] + DeviceIdentifier.describe(e));
            return null;
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
    }

    /**
     * Loads the set under one key entry (39), adds this device id and writes the set as a JSON
     * array under another key entry (37); storedId is only logged here.
     */
    private void saveIdentity() {
        String myId = DeviceIdentifier.getId();
        Logger.verbose(logTag, strings[38] + storedId);
        Set<String> eligibleIds = loadIdSet(strings[39]);
        eligibleIds.add(myId);
        saveValue(strings[37], new JSONArray(eligibleIds).toString());
    }

    /**
     * eligibleAll is parsed before the try, so the activation check in finally still runs if
     * parsing or saving the second set throws. The change callback fires only on an
     * inactive-to-active transition, and it is called outside the lock.
     */
    public void applyResponse(JSONObject responseJson) {
        Set<String> eligibleAll = parseIdSet(responseJson, strings[9]);
        boolean shouldNotify = false;

        try {
            Set<String> eligibleIds = parseIdSet(responseJson, strings[11]);
            saveValue(strings[10], new JSONArray(eligibleIds).toString());
        } finally {
            if (eligibleAll.contains(DeviceIdentifier.getId())) {
                synchronized (this) {
                    if (!active) {
                        shouldNotify = true;
                    }
                    active = true;
                    syncPending = true;
                }
                if (shouldNotify) {
                    Apptimize.notifyChanged();
                }
            }
        }
    }

    private String buildCacheFileName() {
        // With a known process name, the name is prefix, process name, then device id; otherwise
        // it is a different prefix plus device id.
        return processName.equals("") ? strings[21] + DeviceIdentifier.getId() : strings[20] + processName + "" + DeviceIdentifier.getId();
    }

    private String primaryMarkerName() {
        if (processName.equals("")) {
            return strings[0];
        }
        return strings[1] + processName;
    }

    private String getBaseKey() {
        return strings[6];
    }

    private String secondaryMarkerName() {
        if (processName.equals("")) {
            return strings[8];
        }
        return strings[7] + processName;
    }

    public synchronized boolean isActive() {
        return active;
    }

    public String getPrimaryMarkerPath(Context context) {
        return DiskStorage.getFile(context, primaryMarkerName()).getAbsolutePath();
    }

    public String getSecondaryCachePath(Context context) {
        File cacheDir;
        // The external flag picks the data directory on external storage; otherwise DiskStorage
        // resolves the same base key.
        if (RetryCounter.externalEnabled) {
            cacheDir = new File(DeviceUtils.getExternalDataDir(context), getBaseKey());
        } else {
            cacheDir = DiskStorage.getFile(context, getBaseKey());
        }
        return cacheDir.getAbsolutePath();
    }

    public synchronized void setActive(boolean activeStatus) {
        active = activeStatus;
    }

    /**
     * Returns false without logging while inactive. Otherwise it builds a prefix from syncPending
     * or verbose, appends storedId when it is set, adds a separator and the text, logs it and
     * returns true.
     */
    public boolean logMessage(ApptimizeOptions.LogLevel level, String source, String logText) {
        boolean traceOn = Apptimize.debugMode;

        if (isActive()) {
            String modePrefix;
            if (syncPending) {
                modePrefix = strings[13] + DeviceIdentifier.getId() + strings[16];
                if (traceOn) {
                    modePrefix = strings[12];
                }
            } else {
                if (verbose) {
                    modePrefix = strings[14];
                    if (traceOn) {
                        modePrefix = strings[12];
                    }
                } else {
                    modePrefix = strings[12];
                }
            }
            String eligibleSuffix = (storedId != null ? strings[15] + storedId + "" : "");
            String finalText = modePrefix + eligibleSuffix + strings[17] + logText;

            // Without the debug flag, each level logs once and returns. With it, cases fall
            // through, so a WARNING is also written at info, debug and verbose.
            switch (level) {
                case ERROR:
                    Logger.error(source, finalText);
                    if (!traceOn) {
                        return true;
                    }
                    // fall through
                case WARNING:
                    Logger.warn(source, finalText);
                    if (!traceOn) {
                        return true;
                    }
                    // fall through
                case INFO:
                    Logger.info(source, finalText);
                    if (!traceOn) {
                        return true;
                    }
                    // fall through
                case DEBUG:
                    Logger.debug(source, finalText);
                    if (!traceOn) {
                        return true;
                    }
                    // fall through
                case VERBOSE:
                    Logger.verbose(source, finalText);
                    return true;
                default:
                    return true;
            }
        }
        return false;
    }

    /**
     * Returns true only when the write and the close both succeed; a close failure returns false
     * even after the bytes were flushed.
     */
    public synchronized boolean writeCache(String content) {
        StrictMode.ThreadPolicy originalPolicy = StrictMode.allowThreadDiskWrites();
        try {
            FileOutputStream fileOut = null;
            boolean written;
            try {
                fileOut = new FileOutputStream(cacheFile);
                byte[] contentBytes = content.getBytes(strings[2]);
                fileOut.write(contentBytes, 0, contentBytes.length);
                fileOut.flush();
                written = true;
            } catch (IOException ioError) {
                written = false;
            } finally {
                if (fileOut != null) {
                    try {
                        fileOut.close();
                    } catch (IOException closeErr) {
                        // Returning here skips the written result, but the outer finally still
                        // restores the thread policy.
                        return false;
                    }
                }
            }
            return written;
        } finally {
            StrictMode.setThreadPolicy(originalPolicy);
        }
    }

    public synchronized void clearCache() {
        StrictMode.ThreadPolicy originalPolicy = StrictMode.allowThreadDiskWrites();
        try {
            // The result of delete is ignored, so a file that is missing or cannot be deleted is
            // not reported.
            cacheFile.delete();
        } finally {
            StrictMode.setThreadPolicy(originalPolicy);
        }
    }

    /**
     * True only when the device is neither in the restricted set nor active.
     */
    public synchronized boolean isAllowed() {
        return !restricted && !active;
    }

    /**
     * Always returns a new mutable set, which saveIdentity then adds to. A missing key gives an
     * empty set, and malformed JSON is logged and returns whatever was collected before the error.
     */
    private synchronized Set<String> loadIdSet(String key) {
        boolean traceOn = Apptimize.debugMode;
        Set<String> idSet = new HashSet<>();
        String stored = PrefsStore.getInstance().getString(appContext, key, null);
        if (stored != null) {
            try {
                JSONArray jsonArray = new JSONArray(stored);
                for (int i = 0; i < jsonArray.length(); i++) {
                    idSet.add(jsonArray.getString(i));
                    if (traceOn) {
                        break;
                    }
                }
                return idSet;
            } catch (JSONException e) {
                Logger.error(logTag, strings[22], e);
                return idSet;
            }
        } else {
            return idSet;
        }
    }

    private synchronized void saveValue(String key, String value) {
        PrefsStore.getInstance().putString(appContext, key, value);
    }

    /**
     * A missing or non-array key adds nothing, and unreadable entries are logged and skipped. If
     * the boolean under entry 19 is true, the device id is added too, so two listed ids plus that
     * flag give three members unless the device id was already listed.
     */
    private static Set<String> parseIdSet(JSONObject jsonObj, String keyName) {
        boolean traceOn = Apptimize.debugMode;
        Set<String> idSet = new HashSet<>();
        JSONArray jsonArray = jsonObj.optJSONArray(keyName);
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    idSet.add(jsonArray.getString(i));
                } catch (JSONException e) {
                    Logger.error(logTag, strings[18], e);
                }
                if (traceOn) {
                    break;
                }
            }
        }
        if (jsonObj.optBoolean(strings[19])) {
            idSet.add(DeviceIdentifier.getId());
        }
        return idSet;
    }

    /**
     * The primary marker is reported at most once, carrying its value when non-empty. Outside
     * debug mode a non-empty storedId returns right after its clear event, so the restricted clear
     * event is recorded only when there is no storedId.
     */
    public void reportToServer(ConfigHolder configHolder) {
        if (primaryMarker != null) {
            Map<String, Object> cachedProps = new HashMap<>();
            if (primaryMarker.getValue() != null && primaryMarker.getValue().length() > 0) {
                cachedProps.put(strings[36], primaryMarker.getValue());
            }
            configHolder.getEventTracker().recordEvent(EventType.CACHE_REPORT, cachedProps);
            primaryMarker = null;
        }
        if (storedId != null && storedId.length() != 0) {
            Map<String, Object> resetProps = new HashMap<>();
            resetProps.put(strings[35], storedId);
            configHolder.getEventTracker().recordEvent(EventType.CACHE_CLEAR, resetProps);
            if (!Apptimize.debugMode) {
                return;
            }
        }
        if (restricted) {
            configHolder.getEventTracker().recordEvent(EventType.CACHE_CLEAR);
        }
    }

    /**
     * Consumes every file in the files directory whose name starts with one of three prefixes
     * through readAndDeleteMarker, discarding the markers it returns; a null listing, from a
     * missing directory or an I/O error, is skipped.
     */
    public static void cleanupStaleFiles(Context context, ConfigHolder configHolder) {
        boolean traceOn = Apptimize.debugMode;
        File dataDir = DiskStorage.getFilesDir(context);
        File[] fileList = dataDir.listFiles();
        if (fileList != null && fileList.length > 0) {
            for (File file : fileList) {
                if (file.getName().startsWith(strings[5])
                        || file.getName().startsWith(strings[3])
                        || file.getName().startsWith(strings[4])) {
                    DiskStorage.readAndDeleteMarker(context, configHolder, file.getName());
                }
                if (traceOn) {
                    break;
                }
            }
        }
    }
}
