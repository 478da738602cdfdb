/*
 * Provides device and app-environment helpers: a stored install ID and user key, first-install and
 * version-change detection, current-activity lookup, a signature-based debuggable check, CPU ABI
 * tests, process and component checks, clipboard copying, main-thread dispatch, and small string
 * and date helpers. A static initializer fills a 56-entry string table, and the other methods read
 * it by index for preference keys, log messages, reflective member names, JSON keys and comparison
 * values. Every PackageInfo read goes through getPackageInfoLimited, whose shared RetryCounter
 * countdown can make one lookup throw, so each caller catches RuntimeException next to
 * NameNotFoundException and falls back to a default. Several answers are computed on first use and
 * then held in static fields, and preference reads and writes go through PrefsStore.
 */
package com.apptimize;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceUtils {
    /**
     * TAG is the class's simple name, and every Logger call in this class passes it as the tag.
     */
    public static final String TAG;
    /**
     * Filled once by the static initializer; methods read fixed slots from it, so reordering or
     * resizing the slots changes every key, message and comparison that uses them.
     */
    static final String[] stringTable;

    static {
        // The loop fills one slot per pass: index picks the slot for the transformed key, and each
        // case resets key and advances index, so slots 0 through 55 are filled strictly in order.
        String key = "";
        String[] buf = new String[56];
        int index = 0;
        String[] returnArray = buf;
        char[] key_array = null;
        int length = 0;
        label:
        while (true) {
            // toCharArray returns a new array, so the in-place XOR below does not change the key
            // string itself.
            key_array = key.toCharArray();
            length = key_array.length;
            for (int i = 0; i < length; i++) {
                int mask;
                // Each character is XORed with a mask chosen by its position modulo 5, cycling
                // through 93, 9, 50, 111 and 114; for example the character at position 7 uses 7 %
                // 5 = 2, so mask 50. XORing with the same mask again restores the character.
                switch (i % 5) {
                    case 0:
                        mask = 93;
                        break;
                    case 1:
                        mask = 9;
                        break;
                    case 2:
                        mask = 50;
                        break;
                    case 3:
                        mask = 111;
                        break;
                    default:
                        mask = 114;
                        break;
                }
                key_array[i] = (char) (key_array[i] ^ mask);
            }
            switch (index) {
                case 0: {
                    // intern() stores the canonical instance, so equal text elsewhere in the
                    // process shares the same String object.
                    buf[0] = new String(key_array).intern();
                    key = "";
                    index = 1;
                    // returnArray always refers to buf, so the table published below is this same
                    // 56-slot array.
                    returnArray = buf;
                    break;
                }
                case 1: {
                    buf[1] = new String(key_array).intern();
                    key = "";
                    index = 2;
                    returnArray = buf;
                    break;
                }
                case 2: {
                    buf[2] = new String(key_array).intern();
                    key = "";
                    index = 3;
                    returnArray = buf;
                    break;
                }
                case 3: {
                    buf[3] = new String(key_array).intern();
                    key = "";
                    index = 4;
                    returnArray = buf;
                    break;
                }
                case 4: {
                    buf[4] = new String(key_array).intern();
                    key = "";
                    index = 5;
                    returnArray = buf;
                    break;
                }
                case 5: {
                    buf[5] = new String(key_array).intern();
                    key = "";
                    index = 6;
                    returnArray = buf;
                    break;
                }
                case 6: {
                    buf[6] = new String(key_array).intern();
                    key = "";
                    index = 7;
                    returnArray = buf;
                    break;
                }
                case 7: {
                    buf[7] = new String(key_array).intern();
                    key = "";
                    index = 8;
                    returnArray = buf;
                    break;
                }
                case 8: {
                    buf[8] = new String(key_array).intern();
                    key = "";
                    index = 9;
                    returnArray = buf;
                    break;
                }
                case 9: {
                    buf[9] = new String(key_array).intern();
                    key = "";
                    index = 10;
                    returnArray = buf;
                    break;
                }
                case 10: {
                    buf[10] = new String(key_array).intern();
                    key = "";
                    index = 11;
                    returnArray = buf;
                    break;
                }
                case 11: {
                    buf[11] = new String(key_array).intern();
                    key = "";
                    index = 12;
                    returnArray = buf;
                    break;
                }
                case 12: {
                    buf[12] = new String(key_array).intern();
                    key = "";
                    index = 13;
                    returnArray = buf;
                    break;
                }
                case 13: {
                    buf[13] = new String(key_array).intern();
                    key = "";
                    index = 14;
                    returnArray = buf;
                    break;
                }
                case 14: {
                    buf[14] = new String(key_array).intern();
                    key = "";
                    index = 15;
                    returnArray = buf;
                    break;
                }
                case 15: {
                    buf[15] = new String(key_array).intern();
                    key = "";
                    index = 16;
                    returnArray = buf;
                    break;
                }
                case 16: {
                    buf[16] = new String(key_array).intern();
                    key = "";
                    index = 17;
                    returnArray = buf;
                    break;
                }
                case 17: {
                    buf[17] = new String(key_array).intern();
                    key = "";
                    index = 18;
                    returnArray = buf;
                    break;
                }
                case 18: {
                    buf[18] = new String(key_array).intern();
                    key = "";
                    index = 19;
                    returnArray = buf;
                    break;
                }
                case 19: {
                    buf[19] = new String(key_array).intern();
                    key = "";
                    index = 20;
                    returnArray = buf;
                    break;
                }
                case 20: {
                    buf[20] = new String(key_array).intern();
                    key = "";
                    index = 21;
                    returnArray = buf;
                    break;
                }
                case 21: {
                    buf[21] = new String(key_array).intern();
                    key = "";
                    index = 22;
                    returnArray = buf;
                    break;
                }
                case 22: {
                    buf[22] = new String(key_array).intern();
                    key = "";
                    index = 23;
                    returnArray = buf;
                    break;
                }
                case 23: {
                    buf[23] = new String(key_array).intern();
                    key = "";
                    index = 24;
                    returnArray = buf;
                    break;
                }
                case 24: {
                    buf[24] = new String(key_array).intern();
                    key = "";
                    index = 25;
                    returnArray = buf;
                    break;
                }
                case 25: {
                    buf[25] = new String(key_array).intern();
                    key = "";
                    index = 26;
                    returnArray = buf;
                    break;
                }
                case 26: {
                    buf[26] = new String(key_array).intern();
                    key = "";
                    index = 27;
                    returnArray = buf;
                    break;
                }
                case 27: {
                    buf[27] = new String(key_array).intern();
                    key = "";
                    index = 28;
                    returnArray = buf;
                    break;
                }
                case 28: {
                    buf[28] = new String(key_array).intern();
                    key = "";
                    index = 29;
                    returnArray = buf;
                    break;
                }
                case 29: {
                    buf[29] = new String(key_array).intern();
                    key = "";
                    index = 30;
                    returnArray = buf;
                    break;
                }
                case 30: {
                    buf[30] = new String(key_array).intern();
                    key = "";
                    index = 31;
                    returnArray = buf;
                    break;
                }
                case 31: {
                    buf[31] = new String(key_array).intern();
                    key = "";
                    index = 32;
                    returnArray = buf;
                    break;
                }
                case 32: {
                    buf[32] = new String(key_array).intern();
                    key = "";
                    index = 33;
                    returnArray = buf;
                    break;
                }
                case 33: {
                    buf[33] = new String(key_array).intern();
                    key = "";
                    index = 34;
                    returnArray = buf;
                    break;
                }
                case 34: {
                    buf[34] = new String(key_array).intern();
                    key = "";
                    index = 35;
                    returnArray = buf;
                    break;
                }
                case 35: {
                    buf[35] = new String(key_array).intern();
                    key = "";
                    index = 36;
                    returnArray = buf;
                    break;
                }
                case 36: {
                    buf[36] = new String(key_array).intern();
                    key = "";
                    index = 37;
                    returnArray = buf;
                    break;
                }
                case 37: {
                    buf[37] = new String(key_array).intern();
                    key = "";
                    index = 38;
                    returnArray = buf;
                    break;
                }
                case 38: {
                    buf[38] = new String(key_array).intern();
                    key = "";
                    index = 39;
                    returnArray = buf;
                    break;
                }
                case 39: {
                    buf[39] = new String(key_array).intern();
                    key = "";
                    index = 40;
                    returnArray = buf;
                    break;
                }
                case 40: {
                    buf[40] = new String(key_array).intern();
                    key = "";
                    index = 41;
                    returnArray = buf;
                    break;
                }
                case 41: {
                    buf[41] = new String(key_array).intern();
                    key = "";
                    index = 42;
                    returnArray = buf;
                    break;
                }
                case 42: {
                    buf[42] = new String(key_array).intern();
                    key = "";
                    index = 43;
                    returnArray = buf;
                    break;
                }
                case 43: {
                    buf[43] = new String(key_array).intern();
                    key = "";
                    index = 44;
                    returnArray = buf;
                    break;
                }
                case 44: {
                    buf[44] = new String(key_array).intern();
                    key = "";
                    index = 45;
                    returnArray = buf;
                    break;
                }
                case 45: {
                    buf[45] = new String(key_array).intern();
                    key = "";
                    index = 46;
                    returnArray = buf;
                    break;
                }
                case 46: {
                    buf[46] = new String(key_array).intern();
                    key = "";
                    index = 47;
                    returnArray = buf;
                    break;
                }
                case 47: {
                    buf[47] = new String(key_array).intern();
                    key = "";
                    index = 48;
                    returnArray = buf;
                    break;
                }
                case 48: {
                    buf[48] = new String(key_array).intern();
                    key = "";
                    index = 49;
                    returnArray = buf;
                    break;
                }
                case 49: {
                    buf[49] = new String(key_array).intern();
                    key = "";
                    index = 50;
                    returnArray = buf;
                    break;
                }
                case 50: {
                    buf[50] = new String(key_array).intern();
                    key = "";
                    index = 51;
                    returnArray = buf;
                    break;
                }
                case 51: {
                    buf[51] = new String(key_array).intern();
                    key = "";
                    index = 52;
                    returnArray = buf;
                    break;
                }
                case 52: {
                    buf[52] = new String(key_array).intern();
                    key = "";
                    index = 53;
                    returnArray = buf;
                    break;
                }
                case 53: {
                    buf[53] = new String(key_array).intern();
                    key = "";
                    index = 54;
                    returnArray = buf;
                    break;
                }
                case 54: {
                    buf[54] = new String(key_array).intern();
                    key = "";
                    index = 55;
                    returnArray = buf;
                    break;
                }
                case 55: {
                    // The last slot breaks out of the labelled loop instead of setting a next key,
                    // so the build ends after exactly 56 passes.
                    buf[55] = new String(key_array).intern();
                    returnArray = buf;
                    break label;
                }
            }
        }
        stringTable = returnArray;
        TAG = DeviceUtils.class.getSimpleName(); // "DeviceUtils"
        // These assignments run before the field declarations further down, because static
        // initializers run in textual order; fields declared later with their own "= null" are
        // reset again afterwards, while mainHandler and requiredSignatureParts, declared without
        // an initializer, keep the values set here.
        firstInstall = null;
        versionChanged = null;
        mainThread = null;
        processIds = null;
        // The required parts come from slots 54, 53 and 55; as a set, any duplicates among them
        // collapse, and hasMatchingSignature requires a certificate subject to contain every
        // remaining entry.
        requiredSignatureParts = new HashSet<String>(Arrays.asList(stringTable[54],
                stringTable[53], stringTable[55]));
        // The handler exists only if a main looper is present at class load; postToMainThread
        // falls back to the shared executor when this is null.
        mainHandler = Looper.getMainLooper() != null ? new Handler(Looper.getMainLooper()) : null;
        debuggable = null;
        cpuAbi = null;
    }

    /**
     * Get the stored ID, if any.
     * @param context A context to derive the preferences from.
     * @return The stored ID, or the value filled in by the fallback task.
     */
    public static String getStoredId(Context context, ConfigHolder config) {
        // Both the preference read and the writer task use the application context rather than the
        // one passed in.
        final Context appContext = context.getApplicationContext();
        final AtomicReference<String> idRef = new AtomicReference<String>(null);
        // The ID lives under the key in slot 15.
        final String idKey = stringTable[15];
        idRef.set(PrefsStore.getInstance().getString(appContext, idKey, null));

        // Nothing stored; hand the reference to the store to fill in.
        if (idRef.get() == null) {
            // The AtomicReference lets InstallIdWriter hand a value back; the value returned below
            // reflects the writer only if it has set the reference by the time execute returns.
            PrefsStore.getInstance().execute(appContext, new InstallIdWriter(idRef));
        }

        return idRef.get();
    }

    // Null means NA, we haven't checked for a version change yet. True/False are real answers.
    private static Boolean firstInstall = null;
    private static Boolean versionChanged = null;


    /**
     * The version check runs at most once per process; checkVersionChange sets both flags to false
     * before anything can fail, so the unboxing on return does not see null afterwards.
     */
    public static boolean isFirstInstall(Context context, ConfigHolder config) {
        if (firstInstall == null) {
            checkVersionChange(context, config);
        }
        return firstInstall;
    }


    /**
     * Shares the single check with isFirstInstall: whichever method is called first triggers it,
     * and the other reads the cached flags.
     */
    public static boolean isVersionChanged(Context context, ConfigHolder config) {
        if (versionChanged == null) {
            checkVersionChange(context, config);
        }
        return versionChanged;
    }


    private static void checkVersionChange(Context context, ConfigHolder config) {
        // Slot 17 is the preference key that holds the last recorded version string.
        final String oldVersionKey = stringTable[17];

        // Assume this is not the first install (more common case) and the version did not
        // change. Discover if either of those are wrong.
        firstInstall = false;
        versionChanged = false;

        PackageInfo info;
        try {
            // On a failed lookup both flags stay false rather than null, so the check is not
            // retried on later calls.
            info = getPackageInfoLimited(context, 0);
        } catch (PackageManager.NameNotFoundException ex) {
            Logger.warn(TAG, stringTable[16], ex);
            return;
        } catch (RuntimeException ex) {
            Logger.warn(TAG, stringTable[16], ex);
            return;
        }

        // Name and code are joined with a space, e.g. versionName "2.1" and versionCode 40 give
        // "2.1 40"; a change in either part counts as a version change.
        String version = info.versionName + " " + info.versionCode;
        String oldVersion = PrefsStore.getInstance().getString(context, oldVersionKey, null);

        // true when nothing is stored yet
        firstInstall = (oldVersion == null);

        // Same value stored: nothing changed.
        if (oldVersion != null && version.equals(oldVersion)) {
            return;
        }

        // The version has changed or none was stored; store the current one.
        versionChanged = true;
        // On a first install both firstInstall and versionChanged end up true; the stored string
        // becomes the baseline for the next process.
        PrefsStore.getInstance().putString(context, oldVersionKey, version);
    }

    /**
     * Get the stored key, if any.
     * @param context A context to derive the preferences from.
     * @return The stored value, or null by default.
     */
    public static String getStoredKey(Context context) {
        // Reads slot 32 and returns null when nothing is stored; unlike getStoredId, no writer
        // task fills in a missing value.
        return PrefsStore.getInstance().getString(context, stringTable[32], null);
    }

    public static void saveKey(Context context, String key) {
        // The write is delegated to UserIdPreferenceWriter through PrefsStore.execute, so when it
        // completes depends on that method.
        PrefsStore.getInstance().execute(context, new UserIdPreferenceWriter(key));
    }

    public static boolean isMainThread() {
        // Compares Looper instances by identity; myLooper returns null on a thread that never
        // prepared a looper, which does not match an existing main looper.
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * Check if there is currently a focused activity.
     *
     * @param context A Context used to look up the activity.
     * @return true if there is a focused activity, otherwise false.
     */
    public static boolean hasFocusedActivity(Context context) {
        Activity activity = findActivity(context);
        // Returns false both when no activity can be found and when the one found lacks window
        // focus.
        return activity != null && activity.hasWindowFocus();
    }

    /**
     * Search for an activity: the context itself, its base context, or, while the compatibility
     * hook is active, the first unflagged record found by reflection.
     *
     * @param context A Context that may be or wrap an activity.
     */
    public static Activity findActivity(Context context) {
        // Direct activities and a wrapper whose base context is an activity are checked first;
        // neither needs reflection.
        if (context instanceof Activity) {
            return (Activity) context;
        }
        if (context instanceof ContextWrapper) {
            Context baseContext = ((ContextWrapper) context).getBaseContext();
            if (baseContext instanceof Activity) {
                return (Activity) baseContext;
            }
        }

        // The reflective search runs only while CompatHelper reports the hook; every class, method
        // and field name it uses comes from the string table.
        if (CompatHelper.isHooked()) {
            try {
                Class<?> targetClass = Class.forName(stringTable[8]);
                Method instanceGetter = targetClass.getMethod(stringTable[13]);
                // invoke is given a null receiver, so the named getter has to be static for this
                // call to succeed.
                Object instance = instanceGetter.invoke(null);
                Field recordsField = targetClass.getDeclaredField(stringTable[4]);
                // The field is found with getDeclaredField, which also returns non-public fields,
                // so setAccessible is needed before reading it.
                recordsField.setAccessible(true);

                Map records = (Map) recordsField.get(instance);
                if (records == null) {
                    return null;
                }
                // Records are scanned in the map's iteration order, and the first whose flag field
                // reads false wins; each record's own class is inspected, so the field lookups
                // follow its runtime type.
                for (Object record : records.values()) {
                    Class recordClass = record.getClass();
                    Field flagField = recordClass.getDeclaredField(stringTable[7]);
                    flagField.setAccessible(true);
                    if (!flagField.getBoolean(record)) {
                        Field activityField = recordClass.getDeclaredField(stringTable[5]);
                        activityField.setAccessible(true);
                        // A value that is not an Activity raises ClassCastException, which the
                        // handler below logs before the method returns null.
                        return (Activity) activityField.get(record);
                    }
                }
            } catch (ClassNotFoundException e) {
                // Each failure type is logged at info level with its own table message and then
                // falls through to the null return; the final Exception clause catches anything
                // not listed.
                Logger.info(TAG, stringTable[2], e);
            } catch (IllegalAccessException e) {
                Logger.info(TAG, stringTable[9], e);
            } catch (InvocationTargetException e) {
                Logger.info(TAG, stringTable[12], e);
            } catch (NoSuchFieldException e) {
                Logger.info(TAG, stringTable[10], e);
            } catch (NoSuchMethodException e) {
                Logger.info(TAG, stringTable[14], e);
            } catch (ClassCastException e) {
                Logger.info(TAG, stringTable[6], e);
            } catch (NullPointerException e) {
                Logger.info(TAG, stringTable[11], e);
            } catch (Exception e) {
                Logger.info(TAG, stringTable[3], e);
            } finally {
                // flushInstaller runs on every exit from the try block, including the returns with
                // an activity or with null.
                CompatHelper.flushInstaller();
            }
        }

        // Reached when the context is neither an activity nor wraps one, the hook is off, no
        // record had a false flag, or a reflective step failed.
        return null;
    }

    // Cached result of hasMatchingSignature.
    private static Boolean debuggable = null;

    /**
     * Check if this build is marked debuggable or signed with a matching certificate.
     *
     * @param context A Context for getting the package info.
     *
     * @return true if so, otherwise false.
     */
    public static synchronized boolean isDebuggable(Context context, ConfigHolder config) {
        // synchronized keeps concurrent first callers from racing on the cache; the true or false
        // result is kept for the rest of the process, so a config passed on a later call is not
        // used.
        if (debuggable == null) {
            debuggable = hasMatchingSignature(context, config);
        }
        return debuggable;
    }

    /**
     * Check if this build is marked debuggable or signed with a certificate whose subject
     * contains all required parts.
     * @param context A Context for getting the package info.
     * @return true if so, otherwise false.
     */
    private static boolean hasMatchingSignature(Context context, ConfigHolder config) {
        // If the app is marked for debugging, we are debuggable even without a matching signature.
        int flags = context.getApplicationInfo().flags;
        // The FLAG_DEBUGGABLE test comes before any package lookup, so a debuggable build returns
        // true without using a RetryCounter step.
        if ((flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            return true;
        }

        // Get our own signatures.
        PackageInfo info;
        try {
            // GET_SIGNATURES asks the package manager to fill info.signatures, which the loop
            // below reads.
            info = getPackageInfoLimited(context, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException ex) {
            Logger.debug(TAG, stringTable[48], ex);
            return false;
        } catch (RuntimeException ex) {
            Logger.debug(TAG, stringTable[48], ex);
            return false;
        }

        // Get a certificate object factory, to parse stored certificates.
        CertificateFactory factory;
        try {
            // The certificate type comes from slot 50; if no provider supports it, the check ends
            // with false.
            factory = CertificateFactory.getInstance(stringTable[50]);
        } catch (CertificateException ex) {
            Logger.debug(TAG, stringTable[49], ex);
            return false;
        }

        // Signatures are tried in order and the first passing certificate returns true; when none
        // pass, the result is false.
        for (Signature sig : info.signatures) {
            try {
                // The raw signature bytes are parsed as an X.509 certificate; a parse failure is
                // logged and the loop moves on to the next signature.
                byte[] rawCert = sig.toByteArray();
                InputStream certStream = new ByteArrayInputStream(rawCert);
                X509Certificate x509Certificate = (X509Certificate) factory.generateCertificate(certStream);
                // getName returns the subject's distinguished name as a string, which is then
                // compared against requiredSignatureParts.
                String name = x509Certificate.getSubjectX500Principal().getName();
                Set<String> set = new HashSet<String>(Arrays.asList(name.split("")));
                if (set.containsAll(requiredSignatureParts)) {
                    return true;
                }
                // A certificate that fails the test is reported as a CERTIFICATE event only when
                // the package info marks the app debuggable and a config was supplied.
                if ((info.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0
                        && config != null) {
                    config.getEventTracker().recordEvent(EventType.CERTIFICATE, new IssuerMap(x509Certificate));
                }
            } catch (CertificateException ex) {
                Logger.error(TAG, stringTable[51], ex); // cert problem
            }
        }
        return false;
    }

    /**
     * Final and assigned only in the static initializer.
     */
    private static final Set<String> requiredSignatureParts;

    public static String getDeviceName(ApptimizeOptions options, String uniqueId) {
        // A configured name wins; otherwise the model is joined with the first six characters of
        // uniqueId, e.g. model "Pixel" and ID "a1b2c3d4" give "Pixel a1b2c3". uniqueId must have
        // at least six characters or substring throws StringIndexOutOfBoundsException.
        if (options.getDeviceName() != null) {
            return options.getDeviceName();
        } else {
            return Build.MODEL + " " + uniqueId.substring(0, 6);
        }
    }

    public static JSONObject buildDeviceInfo(Context context, boolean flag) throws JSONException {
        // Five keys are written: two constant table values, the OS release, the caller's flag, and
        // the app version name, which is the slot 1 fallback when the package lookup fails.
        JSONObject out = new JSONObject();
        out.put(stringTable[37], stringTable[42]);
        out.put(stringTable[40], stringTable[43]);
        out.put(stringTable[38], Build.VERSION.RELEASE);
        out.put(stringTable[39], flag);
        out.put(stringTable[41], getVersionName(context));
        return out;
    }

    /**
     * Filled on the first getCpuAbi call and reused afterwards; there is no lock, but concurrent
     * first calls read the same Build fields.
     */
    private static String cpuAbi = null;

    public static String getCpuAbi() {
        if (cpuAbi != null) {
            return cpuAbi;
        }
        // SUPPORTED_ABIS is ordered by preference, so on API 21 and later index 0 is the device's
        // primary ABI.
        if (Build.VERSION.SDK_INT < 21) {
            // Before API 21, use CPU_ABI.
            cpuAbi = Build.CPU_ABI;
        } else {
            // From API 21, use the first supported ABI.
            cpuAbi = Build.SUPPORTED_ABIS[0];
        }

        return cpuAbi;
    }

    public static boolean isMatchingAbi() {
        String abi = getCpuAbi();
        // All three tests must pass: the ABI starts with slot 29, is not exactly slot 28, and is
        // not excluded by isExcludedAbi.
        if (!abi.startsWith(stringTable[29])) {
            return false;
        }
        if (abi.equals(stringTable[28])) {
            return false;
        }
        if (isExcludedAbi()) {
            return false;
        }

        return true;
    }

    public static boolean isExcludedAbi() {
        String abi = getCpuAbi();
        // An ABI is excluded when it equals slot 23 exactly or starts with slot 24.
        if (abi.equals(stringTable[23]) || abi.startsWith(stringTable[24])) {
            return true;
        }

        return false;
    }

    public static boolean hasAbiSuffix() {
        String abi = getCpuAbi();
        // Only the ending is compared, against the suffix in slot 36.
        if (abi.endsWith(stringTable[36])) {
            return true;
        }

        return false;
    }

    public static boolean isExactAbiMatch() {
        String abi = getCpuAbi();
        // Plain equals, so the comparison is exact and case-sensitive.
        return abi.equals(stringTable[47]);
    }


    /**
     * Run the clip task directly when on the main thread. For off-thread calls,
     * launch a thread, and wait for it to return.
     */
    public static void copyToClipboard(final Context context, final ClipData clipData, final String name) {
        // The same runnable serves both branches, so the copy logic lives only in
        // ClipCopyRunnable.
        Runnable clipRunnable = new ClipCopyRunnable(context, clipData, name);

        if (isMainThread()) {
            // The current thread is the main thread. Don't wait for a response.
            clipRunnable.run();
        } else {
            // The worker thread is named after the name argument, which also appears in the
            // interrupt log message.
            Thread copyThread = new Thread(clipRunnable, name);
            copyThread.start();

            // Wait for the thread to finish before returning.
            try {
                // join blocks the calling thread until the copy has finished.
                copyThread.join();
            } catch (InterruptedException ex) {
                Logger.info(TAG, stringTable[20] + name + stringTable[21]);
                // Restoring the interrupt flag lets the caller still see the interruption; the
                // copy thread is not stopped and may still be running when this method returns.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Check if the current process is the main process of the application, or a secondary process.
     */
    public static boolean isMainProcess(Context context) {
        try {
            // Flags of 0 request only basic package info, which still includes applicationInfo
            // with the app's default process name.
            PackageInfo packageInfo = getPackageInfoLimited(context, 0);
            return packageInfo.applicationInfo.processName.equals(getCurrentProcessName(context));
        } catch (PackageManager.NameNotFoundException e) {
            Logger.verbose(TAG, stringTable[22]);
            return false;
        } catch (RuntimeException e) {
            // Any failed lookup, including the one forced by RetryCounter, is reported as not the
            // main process.
            Logger.verbose(TAG, stringTable[22]);
            return false;
        }
    }

    /**
     * Check whether any activities exist in other processes
     */
    public static boolean hasOtherProcessActivity(Context context) {
        try {
            // GET_ACTIVITIES fills packageInfo.activities, which can be null when nothing is
            // returned, hence the check.
            PackageInfo packageInfo = getPackageInfoLimited(context, PackageManager.GET_ACTIVITIES);

            if (packageInfo.activities != null) {
                for (ActivityInfo activityInfo : packageInfo.activities) {
                    // Any activity whose process name differs from the application's default
                    // process name means a second process is declared.
                    if (!activityInfo.processName.equals(packageInfo.applicationInfo.processName)) {
                        return true;
                    }
                }
            }
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.verbose(TAG, stringTable[52]);
            // Lookup failures answer true, treating an unknown component layout as if other
            // processes exist.
            return true;
        } catch (RuntimeException e) {
            Logger.verbose(TAG, stringTable[52]);
            return true;
        }
    }

    /**
     * Check whether any activities, receivers, services, or providers exist in other
     * processes
     */
    public static boolean hasOtherProcessComponent(Context context) {
        // Activities are checked with their own lookup first, so one call to this method can use
        // two RetryCounter steps.
        if (hasOtherProcessActivity(context)) {
            return true;
        }

        try {
            // Receivers, services and providers are requested together in one call by ORing their
            // flags.
            PackageInfo packageInfo = getPackageInfoLimited(context, PackageManager.GET_RECEIVERS |
                    PackageManager.GET_SERVICES |
                    PackageManager.GET_PROVIDERS);

            if (packageInfo.receivers != null) {
                // Receivers are described by ActivityInfo, the same type used for activities.
                for (ActivityInfo receiverInfo : packageInfo.receivers) {
                    if (!receiverInfo.processName.equals(packageInfo.applicationInfo.processName)) {
                        return true;
                    }
                }
            }
            if (packageInfo.services != null) {
                for (ServiceInfo serviceInfo : packageInfo.services) {
                    if (!serviceInfo.processName.equals(packageInfo.applicationInfo.processName)) {
                        return true;
                    }
                }
            }
            if (packageInfo.providers != null) {
                for (ProviderInfo providerInfo : packageInfo.providers) {
                    if (!providerInfo.processName.equals(packageInfo.applicationInfo.processName)) {
                        return true;
                    }
                }
            }
            // False only when no declared component of any kind names another process.
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.verbose(TAG, stringTable[19]);
            return true;
        } catch (RuntimeException e) {
            Logger.verbose(TAG, stringTable[19]);
            return true;
        }
    }


    /**
     * Resolve the name of the current process from the list of running processes.
     */
    public static String getCurrentProcessName(Context context) {
        // The service name comes from slot 34, and the cast assumes it resolves to the
        // ActivityManager.
        ActivityManager am = (ActivityManager) context.getSystemService(stringTable[34]);
        List<ActivityManager.RunningAppProcessInfo> info = am.getRunningAppProcesses();

        // getRunningAppProcesses may return null; in that case the empty string is returned, the
        // same value as for no match.
        if (info == null) {
            Logger.warn(TAG, stringTable[35]);
            return "";
        }

        // Look for this process via its PID in the list, and get the name from that.
        for (ActivityManager.RunningAppProcessInfo proc : info) {
            // Comparing against myPid picks this process's own entry out of the list.
            if (proc.pid == android.os.Process.myPid()) {
                return proc.processName;
            }

        }
        Logger.warn(TAG, stringTable[33]);
        return "";
    }

    /**
     * Get the process name declared for the service with the given class name.
     */
    public static String getServiceProcessName(Context context, String className) {
        try {
            PackageInfo packageInfo = getPackageInfoLimited(context, PackageManager.GET_SERVICES);

            if (packageInfo != null && packageInfo.services != null) {
                // Inspect each service until a match is found, then return its process name.
                for (ServiceInfo srv : packageInfo.services) {
                    // The null check on srv.name comes first so equals is never called on a
                    // missing name; the match is an exact string comparison with className.
                    if (srv.name != null && srv.name.equals(className)) {
                        return srv.processName;
                    }
                }
            }

            // No process name found
            Logger.warn(TAG, stringTable[45] + className + stringTable[46]);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.verbose(TAG, stringTable[44]);
        } catch (RuntimeException e) {
            Logger.verbose(TAG, stringTable[44]);
        }
        // The empty string covers both a service that was not found and a failed package lookup.
        return "";
    }

    public static String getVersionName(Context context) {
        try {
            // A successful lookup returns versionName as stored, which can be null if the app
            // declares none.
            PackageInfo packageInfo = getPackageInfoLimited(context, 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            Logger.warn(TAG, stringTable[0],ex);
        } catch (RuntimeException ex) {
            Logger.warn(TAG, stringTable[0],ex);
        }

        // The slot 1 fallback is returned only after a lookup failure.
        return stringTable[1];
    }

    public static String getDeviceModelName() {
        String manufacturer = Build.MANUFACTURER;
        // Only the first character is capitalised, e.g. manufacturer "google" and model "Pixel 7"
        // give "Google Pixel 7"; an empty manufacturer string would make charAt(0) throw.
        if (Character.isLowerCase(manufacturer.charAt(0))) {
            manufacturer = Character.toUpperCase(manufacturer.charAt(0)) + manufacturer.substring(1);
        }
        return manufacturer + " " + Build.MODEL;
    }

    public static boolean isNullOrEmpty(List list) {
        return list == null || list.isEmpty();
    }

    public static String getSdkVersion() {
        // The API level as a decimal string, e.g. 30 becomes "30".
        return Integer.toString(Build.VERSION.SDK_INT);
    }

    public static boolean isExplicitlyEnabled(Activity activity) {
        // The annotation is looked up on the activity's runtime class; a null activity counts as
        // not enabled.
        if (activity == null || !activity.getClass().isAnnotationPresent(ApptimizeExplicitlyEnabled.class)) {
            return false;
        }

        return true;
    }

    /**
     * Assigned in the static initializer; this declaration has no initializer, so that value is
     * kept.
     */
    private static Handler mainHandler;

    /**
     * Execute a LabeledRunnable on the main thread when available, and otherwise through the shared executor.
     */
    public static void postToMainThread(LabeledRunnable task) {
        if (mainHandler != null) {
            // post always queues the task on the main looper, even when the caller is already on
            // the main thread, so the task never runs inline here.
            mainHandler.post(task);
        } else {
            ThreadPools.executor.submit(task);
        }
    }

    /**
     * Get the external data directory.
     */
    public static File getExternalDataDir(Context context) {
        // allowThreadDiskWrites relaxes the policy and returns the previous one, which the finally
        // block restores even if the lookup or mkdirs throws.
        StrictMode.ThreadPolicy oldpolicy = StrictMode.allowThreadDiskWrites();
        try {
            File file = new File(context.getExternalFilesDir(null), stringTable[27]);
            // The mkdirs result is not checked, so the File is returned whether or not the
            // directory now exists.
            file.mkdirs();
            return file;
        } finally {
            // Restore the old policy once done.
            StrictMode.setThreadPolicy(oldpolicy);
        }
    }

    /**
     * Assign the current thread an id for statistics purposes, kept out of the range -256..-1.
     */
    public static void tagThreadForStats() {
        // Thread IDs are longs; the int cast keeps only the low 32 bits, so a large ID can become
        // negative.
        int statsTag = (int) Thread.currentThread().getId();
        // Values in -256..-1 are raised in steps of 100 until they leave that range, e.g. -200
        // becomes -100 and then 0; values outside the range are used as they are.
        while (statsTag >= -256 && statsTag <= -1) {
            statsTag += 100;
        }
        TrafficStats.setThreadStatsTag(statsTag);
    }

    public static String joinStrings(Collection<String> objects, String delimiter) {
        StringBuilder builder = new StringBuilder();
        // The delimiter is appended only when another element follows, e.g. ["a", "b", "c"] with
        // ", " gives "a, b, c"; an empty collection gives "".
        Iterator<String> iterator = objects.iterator();

        while (iterator.hasNext()) {
            builder.append(iterator.next());
            if (iterator.hasNext()) {
                builder.append(delimiter);
            }
        }

        return builder.toString();
    }

    /**
     * Build a date out of a long.
     */
    public static Date toDate(Long milliseconds) {
        // The object is a SafeDate, returned through its Date type.
        return new SafeDate(milliseconds);
    }


    /**
     * Look up this app's package info.
     *
     * @param context A context with a package manager to make the call on.
     *
     * @param flags Flags passed to getPackageInfo.
     */
    public static PackageInfo getPackageInfoLimited(Context context, int flags)
            throws PackageManager.NameNotFoundException {
        // Once the countdown reaches zero, the lookup fails with a RuntimeException.
        if (RetryCounter.remaining > 0) {
            // The countdown is shared by every PackageInfo lookup in the class. With remaining at
            // 3, the first two calls pass and leave 2 and then 1, and the third drops it to 0 and
            // throws; later calls see 0 and pass, so at most one call fails, and none if it starts
            // at 0 or below.
            RetryCounter.remaining--;

            if (RetryCounter.remaining == 0) {
                Logger.error(TAG, stringTable[31]);
                // Callers catch RuntimeException next to NameNotFoundException, so this forced
                // failure takes the same fallback path as a missing package.
                throw new RuntimeException(stringTable[30]);
            }
        }

        // The lookup always uses the context's own package name; flags decide which optional
        // arrays, such as signatures or components, are filled.
        return context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
    }

    private static Thread mainThread = null;
    /**
     * getRunningPids returns this set directly whenever it is non-null.
     */
    private static Set<Integer> processIds = null;

    public static Set<Integer> getRunningPids(Context context) {
        // When processIds is null, a new set is built from the running-process list.
        if (processIds != null) {
            return processIds;
        }

        Set<Integer> pids = new HashSet<Integer>();

        // The service name comes from slot 25, and the cast assumes it resolves to the
        // ActivityManager.
        ActivityManager am = (ActivityManager) context.getSystemService(stringTable[25]);
        List<ActivityManager.RunningAppProcessInfo> info = am.getRunningAppProcesses();

        // A null process list gives an empty set rather than null, so callers can iterate the
        // result without a null check.
        if (info == null) {
            Logger.debug(TAG, stringTable[26]);
            return pids;
        }

        // Collect the PID of every running process.
        for (ActivityManager.RunningAppProcessInfo proc : info) {
            // The HashSet drops duplicate PIDs and keeps no order.
            pids.add(proc.pid);
        }

        return pids;
    }
}
