/*
 * Forwards experiment data to a class that is found by name at runtime. The constructor resolves
 * that class, its logging method and its no-argument status method, and sets available only when
 * both methods resolved. Each setAttributes or setTags call then runs initialize. It picks an
 * instance from a static map-of-maps field, calls the status method on that instance to get the
 * send receiver, and resolves the send method on the receiver's class.
 */
package com.apptimize;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Forwards events and tags to a class that is looked up and invoked via reflection,
 * if that class is present at runtime.
 */
public class ReflectiveLogSink implements ExperimentStore {

    private static final String tag = ReflectiveLogSink.class.getSimpleName();

    public static boolean debugMode = false;

    private Object target;
    private Object sendTarget; // the instance returned by the status method, receiver of the send method
    private Class<?> targetClass;

    private Method logMethod;
    private Method sendMethod;
    private Method statusMethod;

    // are the looked-up methods available?
    private boolean available;

    // whether an initialization failure was already logged
    private boolean warned;

    /**
     * A lookup failure is logged and leaves its Method null. The finally block therefore ends with
     * available false after a missing class or a missing method, and setAttributes and setTags
     * then return at once.
     */
    public ReflectiveLogSink() {
        boolean debugging = debugMode;
        // look up the target class and its methods via reflection
        try {
            targetClass = Class.forName(strings[8]);
            logMethod = targetClass.getDeclaredMethod(strings[7], String.class, Map.class);
            statusMethod = targetClass.getDeclaredMethod(strings[6]);

            Logger.info(tag, strings[9]);
        } catch (ClassNotFoundException e) {
            Logger.info(tag, strings[4]);
        } catch (NoSuchMethodException nsme) {
            Logger.warn(tag, strings[5]);
        } finally {
            // if both were found the wrapper can be used, otherwise not.
            available = logMethod != null && statusMethod != null;
            warned = false;
        }
        // If debug mode was on at entry, each construction flips LabeledRunnable.debugEnabled, so
        // two constructions restore its value.
        if (debugging) {
            LabeledRunnable.debugEnabled = !LabeledRunnable.debugEnabled;
        }
    }

    // collects the values of the nested maps held in a static field and returns the first one
    private Object findTarget() throws NoSuchFieldException, IllegalAccessException {

        boolean debugging = debugMode;
        List<Object> reflectiveAnalyticsSDKObjects = new ArrayList<>();
        Field lookup = targetClass.getDeclaredField(strings[11]);
        if (!lookup.isAccessible()) {
            lookup.setAccessible(true);
        }
        Map mapOfMaps = (Map) lookup.get(null);

        // Each outer value must be a Map, or the cast throws, and initialize catches that. Only
        // the first collected instance is returned, so stopping early in debug mode gives the same
        // result. For example, {a:{x:i1,y:i2}} yields i1 either way, and empty maps yield null.
        for (Object o : mapOfMaps.values()) {
            Map m = (Map) o;
            for (Object instance : m.values()) {
                reflectiveAnalyticsSDKObjects.add(instance);
                if (debugging) {
                    break;
                }
            }
            if (debugging) {
                break;
            }
        }

        return (reflectiveAnalyticsSDKObjects.isEmpty()) ? null : reflectiveAnalyticsSDKObjects.get(0);
    }

    // resolves the target instance lazily; returns whether it is usable
    private boolean initialize() {

        // Once a target is found it is reused, and no further lookups happen.
        if (target != null) {
            return true;
        }
        String error = null;
        try {
            target = findTarget();

            if (target != null) {
                sendTarget = statusMethod.invoke(target);

                resolveSendMethod(sendTarget);
                if (sendMethod == null) {
                    // not usable yet: look the target up again on the next call
                    target = null;
                    error = strings[13];
                }

                // In debug mode an error is recorded even after a successful resolution, so this
                // call returns false. The target is kept, though, so the next call returns true at
                // the first check.
                if (debugMode) {
                    error = strings[13];
                }
            } else {
                error = strings[13];
            }
        } catch (Exception e) {
            // Any exception, such as a missing field or send method, clears target so that the
            // next call retries the whole lookup.
            target = null;
            error = e.getLocalizedMessage();
        }
        // warned is reset only in the constructor, so each instance logs at most one
        // initialization warning, however many calls fail.
        if (!TextUtils.isEmpty(error) && !warned) {
            String warningMessage = String.format(strings[12], error);
            Logger.warn(tag, warningMessage);
            warned = true;
        }

        return TextUtils.isEmpty(error) && (target != null);
    }

    private void resolveSendMethod(Object receiver) throws NoSuchMethodException {
        if (receiver == null) {
            return;
        }

        // getDeclaredMethod searches only the receiver's own class, so a send method inherited
        // from a superclass raises NoSuchMethodException.
        sendMethod = receiver.getClass().getDeclaredMethod(strings[10], String.class, Object.class);
    }

    @Override
    public boolean isEnabled() {
        return available;
    }

    @Override
    public String getId() {
        return strings[14];
    }

    @Override
    public void setAttributes(String name, Map<String, String> attributes) {
        if (!available) {
            return;
        }
        if (!initialize()) {
            return;
        }

        // Failures are logged and swallowed, and an exception thrown inside the target arrives as
        // InvocationTargetException.
        try {
            logMethod.invoke(target, name, attributes);
        } catch (IllegalAccessException e) {
            Logger.warn(tag, strings[2]);
        } catch (InvocationTargetException e) {
            Logger.warn(tag, strings[3]);
        }
    }

    @Override
    public void setTags(String experimentName, String[] logTags) {
        if (!available) {
            return;
        }
        if (!initialize()) {
            return;
        }

        try {
            // The tags are joined by Arrays.toString, so {"a","b"} becomes "[a, b]" and a null
            // array becomes "null".
            sendMethod.invoke(sendTarget, experimentName, Arrays.toString(logTags));
        } catch (IllegalAccessException e) {
            Logger.warn(tag, strings[0]);
        } catch (InvocationTargetException e) {
            Logger.warn(tag, strings[1]);
        }
    }

    //
    // strings
    //

    private static final String[] strings = new String[]{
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
            decode(""),
            decode(""),
            decode(""),
            decode("")
    };

    // reverses the XOR applied to the string literals
    private static String decode(String encoded) {
        // Each char is XORed with one of five keys chosen by its position modulo 5. XOR undoes
        // itself, so applying the same pass twice restores the input.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 81;
                    break;
                case 1:
                    key = 6;
                    break;
                case 2:
                    key = 67;
                    break;
                case 3:
                    key = 124;
                    break;
                default:
                    key = 105;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
