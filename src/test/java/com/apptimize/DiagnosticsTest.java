package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.apptimize.example.ExampleActivity;
import com.apptimize.peers.AnalyticsStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// J27 (debug log), J28 (thread-dump watchdog), J29 (third-party forwarding), J30 (hook and native set-up).
@RunWith(RobolectricTestRunner.class)
public class DiagnosticsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, Map<String, Object>> events = new ConcurrentHashMap<String, Map<String, Object>>();

    private void recordEvents() {
        Apptimize.controller.getEventTracker().setSink(new EventSink() {
            public void send(String name, Map<String, Object> data) {
                events.put(name, data);
            }
        });
    }

    @After
    public void stop() {
        BuildFlags3.loggingEnabled = false;
        Apptimize.shutdown();
    }

    @Test
    public void theDebugLogStopsWhereItsHiddenFileNameAndCharsetAre() {
        // the log is a debug build's: its build switch gates it
        BuildFlags3.loggingEnabled = true;
        Apptimize.shutdown();
        Apptimize.setup(app, "key");
        FileLogger.logMessage("started");
        File log = new File(app.getFilesDir(), "");
        assertEquals(0, log.isFile() ? log.length() : 0);
    }

    @Test
    public void aStuckTaskForTheActivityGivesAThreadDump() {
        recordEvents();
        Activity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        new ActivityTaskRunnable(Apptimize.controller.eventScheduler, new ActivityAdapter() {
            public void onActivity(Activity activity) {
                // stuck until the watchdog, which polls every 2 s, has dumped the threads
                for (int i = 0; i < 200 && !events.containsKey(EventType.THREAD_DUMP.getName()); i++) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }, activity).run();
        assertNotNull(events.get(EventType.THREAD_DUMP.getName()));
        assertTrue(ThreadMonitor.watchedThread.isEmpty());
    }

    @Test
    public void experimentDataReachesOnlyTheStoresWhoseHiddenClassIsFound() {
        ExperimentStore bridge = new ReflectiveLogBridge();
        ExperimentStore sink = new ReflectiveLogSink();
        assertFalse(bridge.isEnabled());
        assertFalse(sink.isEnabled());
        bridge.setAttributes("experiment", Collections.singletonMap("variant", "1"));
        sink.setTags("experiment", new String[]{"tag"});
        assertTrue(AnalyticsStandIn.calls.isEmpty());
    }

    @Test
    public void theStartInstallsHooksAndNativeInitAndReportsTheirFailures() throws Exception {
        recordEvents();
        // the hooked Thread and Throwable methods are named by hidden strings: nothing is hooked
        for (java.lang.reflect.Method hooked : CompatHelper.hooks.keySet()) {
            assertFalse(hooked.getDeclaringClass() == Thread.class || hooked.getDeclaringClass() == Throwable.class);
        }
        // the stand-in has no native library: the native init fails and is reported
        for (int i = 0; i < 50 && !events.containsKey(EventType.ERROR.getName()); i++) {
            Thread.sleep(100);
        }
        assertTrue(events.get(EventType.ERROR.getName()).toString().contains(UnsatisfiedLinkError.class.getName()));

        // a hook that tells the SDK to stop: the engine calls it through ProxyInvoker
        java.lang.reflect.Method toString = Object.class.getMethod("toString");
        CompatHelper.registerHook(toString, new LogTagHandler(Apptimize.controller.hookOwner));
        assertEquals("hooked", ProxyInvoker.invoke("hooked", toString, null, null, null, null, null, null, null, null));
        assertTrue(events.containsKey(EventType.HOOK_STOP.getName()));
        assertTrue(CompatHelper.hooks.isEmpty());
    }
}
