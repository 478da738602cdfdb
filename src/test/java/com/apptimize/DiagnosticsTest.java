/*
 * Restarts or reuses the running SDK under Robolectric and checks its diagnostic paths: the debug
 * file log, the watchdog that dumps threads when an activity task stalls, the reflective log
 * stores, and the hooks and native init the start installs. Tests that need events point the
 * controller's tracker at a sink that fills the shared events map, keyed by event name. Each test
 * ends by turning the logging switch off and shutting the SDK down, so the next test starts from
 * the same state.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.apptimize.example.ExampleActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// The debug log, the thread-dump watchdog, third-party forwarding, and hook and native set-up.
@RunWith(RobolectricTestRunner.class)
public class DiagnosticsTest {
    /**
     * The Robolectric application, handed to setup when a test restarts the SDK.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Last payload per event name; a concurrent map because events may be sent from other threads
     * while the test thread polls it.
     */
    private final Map<String, Map<String, Object>> events = new ConcurrentHashMap<String, Map<String, Object>>();

    /**
     * Call before the action under test, so the events it sends land in the map.
     */
    private void recordEvents() {
        Apptimize.controller.getEventTracker().setSink(new EventSink() {
            public void send(String name, Map<String, Object> data) {
                events.put(name, data);
            }
        });
    }

    /**
     * The switch is a static field: left on, it would carry into later tests in the same JVM.
     */
    @After
    public void stop() {
        DebugSwitches.loggingEnabled = false;
        Apptimize.shutdown();
    }

    @Test
    public void theDebugLogStopsWhereItsHiddenFileNameAndCharsetAre() {
        // the log is a debug build's: its build switch gates it
        DebugSwitches.loggingEnabled = true;
        // Restarted so that the start runs with the switch on.
        Apptimize.shutdown();
        Apptimize.setup(app, "key");
        FileLogger.logMessage("started");
        // an entry opens the log file: its hidden name ("") names the files dir's own path, where the start left a
        // store's flag file of that name, and the writer's hidden charset ("") is refused; the failure is logged
        boolean failed = false;
        // Only an error entry carrying the charset failure counts; other entries under the tag
        // leave failed unchanged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(FileLogger.logTag)) {
            failed |= item.type == Log.ERROR && item.throwable instanceof UnsupportedEncodingException;
        }
        assertTrue(failed);
    }

    @Test
    public void aStuckTaskForTheActivityGivesAThreadDump() {
        recordEvents();
        Activity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        // run executes the task on the test thread and returns only once the task's polling loop
        // ends.
        new ActivityTaskRunnable(Apptimize.controller.eventScheduler, new ActivityTask() {
            public void onActivity(Activity activity) {
                // stuck until the watchdog, which polls every 2 s, has dumped the threads
                for (int i = 0; i < 200 && !events.containsKey(EventType.THREAD_DUMP.getName()); i++) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        // onActivity declares no checked exception, so the interrupt is rethrown
                        // unchecked.
                        throw new IllegalStateException(e);
                    }
                }
            }
        }, activity).run();
        assertNotNull(events.get(EventType.THREAD_DUMP.getName()));
        // Once run returns, the thread is no longer watched.
        assertTrue(ThreadMonitor.watchedThreads.isEmpty());
    }

    @Test
    public void experimentDataReachesOnlyTheStoresWhoseHiddenClassIsFound() {
        // each store looks its class up by a hidden name (""): it finds none, says so at info level and stays off
        assertFalse(new ReflectiveLogBridge().isEnabled());
        assertFalse(new ReflectiveLogSink().isEnabled());
        // Each store logs its lookup result under its own simple class name; the first entry is at
        // info level.
        assertEquals(Log.INFO, ShadowLog.getLogsForTag(ReflectiveLogBridge.class.getSimpleName()).get(0).type);
        assertEquals(Log.INFO, ShadowLog.getLogsForTag(ReflectiveLogSink.class.getSimpleName()).get(0).type);
    }

    @Test
    public void theStartInstallsHooksAndNativeInitAndReportsTheirFailures() throws Exception {
        recordEvents();
        // the Throwable method that the hook engine offers is hooked; the Thread method's name is hidden (""): its
        // registration fails with a warning
        java.lang.reflect.Method offered = Throwable.class.getDeclaredMethod(CompatHelper.selectedTag);
        // The registry maps a Method to its handlers; the first one for the offered method is a
        // MethodHook.
        assertTrue(CompatHelper.hooks.get(offered).get(0) instanceof MethodHook);
        // Exactly one entry under the installer's name, the failed Thread registration.
        assertEquals(1, ShadowLog.getLogsForTag(ThreadHookInstaller.simpleName).size());
        assertEquals(Log.WARN, ShadowLog.getLogsForTag(ThreadHookInstaller.simpleName).get(0).type);
        // the stand-in has no native library: the native init fails and is reported
        for (int i = 0; i < 50 && !events.containsKey(EventType.ERROR.getName()); i++) {
            Thread.sleep(100);
        }
        assertTrue(events.get(EventType.ERROR.getName()).toString().contains(UnsatisfiedLinkError.class.getName()));

        // a hook that tells the SDK to stop: the engine calls it through ProxyInvoker
        java.lang.reflect.Method toString = Object.class.getMethod("toString");
        CompatHelper.registerHook(toString, new HookStopHandler(Apptimize.controller.hookOwner));
        // The handler runs on the call with "hooked" as receiver, and invoke still returns
        // toString's own result.
        assertEquals("hooked", ProxyInvoker.invoke("hooked", toString, null, null, null, null, null, null, null, null));
        assertTrue(events.containsKey(EventType.HOOK_STOP.getName()));
        // Stopping from the handler empties the registry, the Throwable hook included.
        assertTrue(CompatHelper.hooks.isEmpty());
    }
}
