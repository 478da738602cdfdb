/*
 * An ExperimentStore that, when constructed, looks up a class by a stored name and two of its
 * declared methods. One takes (String, Map) and the other (String, String[]). Only when both are
 * found do setAttributes and setTags call them, with a null receiver. Lookup and call failures are
 * logged, not thrown: a missing class logs at info level and a missing method at warn. After the
 * lookup, ReflectiveLogSink.debugMode may be flipped depending on LabeledRunnable.debugEnabled.
 */
package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class ReflectiveLogBridge implements ExperimentStore {
    private static final String TAG = ReflectiveLogBridge.class.getSimpleName();
    private static final String[] messages = new String[] {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
    };

    private Method trackMethod;
    private Method reportMethod;

    private boolean available;

    public ReflectiveLogBridge() {
        // The flag is read before the lookup so that the toggle below uses its value from before
        // construction.
        boolean currentDebugFlag = ReflectiveLogSink.debugMode;

        try {
            Class<?> bridgeClass = Class.forName(messages[2]);
            // getDeclaredMethod needs these exact parameter types. If this lookup throws, the
            // second is never tried.
            trackMethod = bridgeClass.getDeclaredMethod(messages[3], String.class, Map.class);
            reportMethod = bridgeClass.getDeclaredMethod(messages[4], String.class, String[].class);
            Logger.info(TAG, messages[7]);
        } catch (ClassNotFoundException e) {
            Logger.info(TAG, messages[5]);
        } catch (NoSuchMethodException e) {
            Logger.warn(TAG, messages[6]);
        } finally {
            // Runs on every path, so a class with only one of the two methods still leaves
            // available false, and neither method is ever called.
            available = trackMethod != null && reportMethod != null;
        }

        if(LabeledRunnable.debugEnabled) {
            // Sets the flag to the opposite of its earlier value, e.g. false becomes true, and
            // only when debugEnabled is set.
            ReflectiveLogSink.debugMode = !currentDebugFlag;
        }
    }

    @Override
    public boolean isEnabled() {
        return available;
    }

    @Override
    public String getId() {
        // A fixed stored string, returned whether or not the lookup succeeded.
        return messages[10];
    }

    @Override
    public void setAttributes(String experimentName, Map<String, String> attributes) {
        // When unavailable, this and setTags return without doing anything.
        if (available) {
            try {
                // The null receiver calls the target as a static method. Map and experiment name
                // are passed straight through.
                trackMethod.invoke(null, experimentName, attributes);
            } catch (IllegalAccessException e) {
                Logger.warn(TAG, messages[0]);
            } catch (InvocationTargetException e) {
                // InvocationTargetException wraps anything the target threw. It is logged here, so
                // callers never see the failure.
                Logger.warn(TAG, messages[1]);
            }
        }
    }

    @Override
    public void setTags(String experimentName, String[] tags) {
        if (available) {
            try {
                reportMethod.invoke(null, experimentName, tags);
            } catch (IllegalAccessException e) {
                Logger.warn(TAG, messages[9]);
            } catch (InvocationTargetException e) {
                Logger.warn(TAG, messages[8]);
            }
        }
    }

    // Decodes an obfuscated string constant
    private static String decode(String encoded) {
        // Each char is XORed with a key chosen by its index mod 5, and the result is interned.
        char[] chars = encoded.toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 80;
                    break;
                case 1:
                    key = 26;
                    break;
                case 2:
                    key = 9;
                    break;
                case 3:
                    key = 51;
                    break;
                default:
                    key = 20;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars).intern();
    }
}
