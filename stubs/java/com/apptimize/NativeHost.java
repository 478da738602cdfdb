package com.apptimize;

import java.lang.reflect.Method;

/**
 * Stand-in for the SDK's native library host. A JVM has no such library: the stand-in starts the SDK's
 * {@link NativeInitRunnable} as the host does, and its native init fails as a missing library does.
 */
class NativeHost {
    static final String TAG = NativeHost.class.getSimpleName();

    /** What the native init returned; null until it succeeds. */
    static Integer initResult;

    final Object callbackContext = new Object();
    final ConfigHolder environment;

    NativeHost(ConfigHolder environment) {
        this.environment = environment;
    }

    /** Runs the native init on a thread of its own. */
    Thread start() {
        Method initNative;
        try {
            initNative = NativeHost.class.getDeclaredMethod("initNative", long.class, long.class, long.class,
                    long.class, long.class, long.class, long.class, long.class, String.class, String.class, Object.class,
                    String.class, String.class, int.class, long.class, long.class, long.class, long.class, long.class,
                    boolean.class, boolean.class);
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(e);
        }
        Thread thread = new Thread(new NativeInitRunnable(this, initNative, 0, 0, 0, 0, 0, 0, 0, 0,
                ProxyInvoker.class.getName(), "invoke", null, null, android.os.Build.VERSION.SDK_INT,
                new UnsafeOffsets(0, 0, 0, 0, 0), false), TAG);
        thread.start();
        return thread;
    }

    static Integer initNative(long artStart, long artEnd, long artEndX, long compilerStart, long compilerEnd,
            long compilerEndX, long crashReportStart, long crashReportEnd, String callbackClass, String callbackMethod,
            Object callbackContext, String loggerClass, String loggerMethod, int targetSdk, long baseOffset,
            long fieldOffset, long methodOffset, long classOffset, long objectOffset, boolean qaLogs, boolean isFinal) {
        throw new UnsatisfiedLinkError(TAG);
    }
}
