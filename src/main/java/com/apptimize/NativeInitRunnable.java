/*
 * Calls a static native initialisation method through reflection with a null receiver and stores
 * its Integer result in the static NativeHost.initResult. The call passes the library bounds, the
 * callback and logger class and method names, the target SDK version, five unsafe offsets, the
 * QA-logging flag and SamplingState.isFinal(). Access failures and exceptions thrown inside the
 * invoked method are caught separately and logged as warnings through the host environment's event
 * tracker, and initResult is left as it was.
 */
package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class NativeInitRunnable extends LabeledRunnable {
    final NativeHost host;
    final Method initNative;
    /**
     * These bounds are passed to initNative unchanged and in declaration order; no arithmetic is
     * done on them here.
     */
    final long libArtStart;
    final long libArtEnd;
    final long libArtEndX;
    final long libArtCompilerStart;
    final long libArtCompilerEnd;
    final long libArtCompilerEndX;
    final long libCrashReportStart;
    final long libCrashReportEnd;
    final String callbackClassName;
    final String callbackMethodName;
    final String nativeLoggerClassName;
    final String nativeLoggerMethodName;
    final int targetSdkVersion;
    /**
     * Its five offsets are unpacked into separate arguments at call time, so it must be non-null
     * when run is called.
     */
    final UnsafeOffsets unsafeOffsets;
    final boolean enableQALogs;
    private static final String[] logMessages;

    static {
        // Decode the string constants with a rotating XOR key.
        String[] messages = new String[2];
        // Entry 0 is logged for IllegalAccessException and entry 1 for InvocationTargetException;
        // this class uses its own five keys.
        String[] encoded = {"", ""};
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int i = 0;
            while (i < chars.length) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 123;
                        break;
                    case 1:
                        key = 52;
                        break;
                    case 2:
                        key = 114;
                        break;
                    case 3:
                        key = 91;
                        break;
                    default:
                        key = 44;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
                i++;
            }
            messages[index] = new String(chars).intern();
        }
        logMessages = messages;
    }

    NativeInitRunnable(NativeHost host, Method initNative, long libArtStart, long libArtEnd, long libArtEndX, long libArtCompilerStart, long libArtCompilerEnd, long libArtCompilerEndX, long libCrashReportStart, long libCrashReportEnd, String callbackClassName, String callbackMethodName, String nativeLoggerClassName, String nativeLoggerMethodName, int targetSdkVersion, UnsafeOffsets unsafeOffsets, boolean enableQALogs) {
        this.host = host;
        this.initNative = initNative;
        this.libArtStart = libArtStart;
        this.libArtEnd = libArtEnd;
        this.libArtEndX = libArtEndX;
        this.libArtCompilerStart = libArtCompilerStart;
        this.libArtCompilerEnd = libArtCompilerEnd;
        this.libArtCompilerEndX = libArtCompilerEndX;
        this.libCrashReportStart = libCrashReportStart;
        this.libCrashReportEnd = libCrashReportEnd;
        this.callbackClassName = callbackClassName;
        this.callbackMethodName = callbackMethodName;
        this.nativeLoggerClassName = nativeLoggerClassName;
        this.nativeLoggerMethodName = nativeLoggerMethodName;
        this.targetSdkVersion = targetSdkVersion;
        this.unsafeOffsets = unsafeOffsets;
        this.enableQALogs = enableQALogs;
    }

    public void run() {
        try {
            // invoke boxes the primitive arguments, and their order must match initNative's
            // parameter list, or invoke throws IllegalArgumentException, which is not caught here.
            // host.callbackContext is read at run time, not at construction. The cast means a null
            // return stores null.
            NativeHost.initResult = ((Integer)initNative.invoke(null, libArtStart, libArtEnd, libArtEndX, libArtCompilerStart, libArtCompilerEnd, libArtCompilerEndX,
                libCrashReportStart, libCrashReportEnd, callbackClassName, callbackMethodName, host.callbackContext, nativeLoggerClassName, nativeLoggerMethodName, targetSdkVersion, unsafeOffsets.baseOffset,
                unsafeOffsets.fieldOffset, unsafeOffsets.methodOffset, unsafeOffsets.classOffset, unsafeOffsets.objectOffset, enableQALogs, SamplingState.isFinal()));
        }
        catch (IllegalAccessException e) {
            host.environment.getEventTracker().logWarning(NativeHost.TAG, logMessages[0], DeviceIdentifier.describe(e));
        }
        catch (InvocationTargetException e) {
            // InvocationTargetException wraps whatever the invoked method itself threw.
            host.environment.getEventTracker().logWarning(NativeHost.TAG, logMessages[1], DeviceIdentifier.describe(e));
        }

    }
}
