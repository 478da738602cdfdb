/*
 * Exercises the SDK's start and shutdown and the ways a call named by class and method reaches its
 * target: bound directly through the manager, logged through a binder, or sent from another
 * process to the service's messenger. Managers are built by hand where the start's process check
 * can't run. A ServiceScheduler hands calls to an EventPipeline inside the service process, or
 * binds to ApptimizeService from elsewhere. The teardown shuts the SDK down after each test, so
 * the next test starts from the app's own start.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

// Start and stop, named calls between parts and processes, and the rules they rest on.
@RunWith(RobolectricTestRunner.class)
public class CoreTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void stop() {
        // Shutdown also ends the manager's executor, as the first test checks, so no task outlives
        // its test.
        Apptimize.shutdown();
    }

    @Test
    public void theStartJoinsThePartsAndTheStopEndsThem() throws Exception {
        // the example app's onCreate ran the start
        ConfigHolder holder = Apptimize.controller;
        assertNotNull(holder);
        assertTrue(holder.getManager().isInitialized());
        // The latch shows that a task posted to the manager runs on its executor within 5 s.
        final CountDownLatch ran = new CountDownLatch(1);
        holder.getManager().postToExecutor(new LabeledRunnable() {
            public void run() {
                ran.countDown();
            }
        });
        assertTrue(ran.await(5, TimeUnit.SECONDS));

        // Shutting down clears both the controller and the singleton, and it shuts down the
        // executor of the manager that the holder still refers to.
        Apptimize.shutdown();
        assertNull(Apptimize.controller);
        assertNull(Apptimize.getInstance());
        assertTrue(holder.getManager().executor.isShutdown());

        // a second start leaves one SDK listener on the app's activities
        Apptimize.setup(app, "key");
        int dispatchers = 0;
        // Application keeps its lifecycle callbacks in a private list, read here by reflection;
        // counting the SDK dispatchers in it shows the first start's dispatcher is not left beside
        // the new one.
        for (Object callback : ReflectionHelpers.<List<?>>getField(app, "mActivityLifecycleCallbacks")) {
            dispatchers += callback instanceof ActivityLifecycleDispatcher ? 1 : 0;
        }
        assertEquals(1, dispatchers);
    }

    @Test
    public void aMethodBoundByNameRunsWhenCalledThroughTheManager() throws Exception {
        ApptimizeManager manager = Apptimize.controller.getManager();
        List<Object> target = new ArrayList<Object>();
        // build registers the handler under the target's class name, which is how getHandler finds
        // it.
        ActionHandler handler = new MethodBinderBuilder(target).bind("add", ArrayList.class.getMethod("add", Object.class)).build(manager);
        assertSame(handler, manager.getHandler(ArrayList.class.getName()));

        // The version supplier is null; the assertion right after shows that the add has run by
        // the time invokeLater returns here.
        handler.invokeLater("add", null, "first");
        assertEquals(Arrays.asList("first"), target);
    }

    @Test
    public void anEventLoggedThroughAParamBinderRunsTheMethodBoundUnderItsNameWithItsArgs() throws Exception {
        EventTracker tracker = new EventTracker();
        // A one-element array lets the anonymous manager reach the scheduler, which needs the
        // manager and so is made after it.
        final ServiceScheduler[] dispatcher = new ServiceScheduler[1];
        // a call to run now goes where a manager started in the service process sends it (the start's process check
        // needs a hidden name)
        ApptimizeManager manager = new ApptimizeManager(tracker) {
            @Override
            public void sendEvent(String name, String action, Supplier<Long> version, Object[] args) {
                dispatcher[0].onEvent(name, action, version, args);
            }
        };
        // With process 1 and a pipeline, this scheduler plays the one in the service process.
        dispatcher[0] = new ServiceScheduler(manager, app, tracker, 1, new EventPipeline(manager, app, tracker, 1, false));
        BlockingQueue<Object> target = new LinkedBlockingQueue<Object>();
        // ParamBinder binds the event name add to LinkedBlockingQueue.add on this queue.
        EventLogger logger = new ParamBinder(target).bind("add", LinkedBlockingQueue.class.getMethod("add", Object.class))
                .build(manager);

        logger.logEvent("add", "sent");
        // The event arrives on the pipeline's thread, so poll waits up to 5 s rather than reading
        // the queue at once.
        assertEquals("sent", target.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void callsReachTheServiceProcessDirectlyAndFromOtherProcessesByMessenger() throws Exception {
        EventTracker tracker = new EventTracker();
        ApptimizeManager manager = new ApptimizeManager(tracker);
        final List<Object> target = new ArrayList<Object>();
        // One countdown comes from each route, so reaching zero proves that both routes delivered.
        final CountDownLatch calls = new CountDownLatch(2);
        new MethodBinderBuilder(target).bind("add", ArrayList.class.getMethod("add", Object.class)).build(manager);
        new MethodBinderBuilder(calls).bind("countDown", CountDownLatch.class.getMethod("countDown")).build(manager);

        // the service process hands its calls straight to the pipeline's thread
        EventPipeline pipeline = new EventPipeline(manager, app, tracker, 1, false);
        ServiceScheduler inService = new ServiceScheduler(manager, app, tracker, 1, pipeline);
        // A call names its target by class name and its method by bound name, and the args go to
        // that method.
        inService.sendEvent(ArrayList.class.getName(), "add", null, new Object[]{"in the service"});
        inService.sendEvent(CountDownLatch.class.getName(), "countDown", null, new Object[0]);

        // another process binds to the service and sends its calls to the service's messenger
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ApptimizeService.class),
                pipeline.getMessenger().getBinder());
        ServiceScheduler elsewhere = new ServiceScheduler(manager, app, tracker, 2, null);
        // This call is sent before onStart binds, yet it still arrives once the main looper runs
        // the connection, so calls made before the bind are kept and delivered.
        elsewhere.sendEvent(CountDownLatch.class.getName(), "countDown", null, new Object[0]);
        elsewhere.onStart();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(calls.await(5, TimeUnit.SECONDS));
        // Only the call sent as add reached the list; the two countdowns went to the latch.
        assertEquals(Arrays.asList("in the service"), target);

        // a manager started outside the service process has no messenger of its own (the process check is held at its
        // answer: it needs a hidden name); the app declares no receivers or providers, so no component is elsewhere
        ReflectionHelpers.setField(manager, "serviceChecked", true);
        manager.start(app);
        assertNull(manager.getMessenger());
        // start left an executor running, and shutting it down keeps it from outliving the test.
        manager.executor.shutdown();
        assertFalse(DeviceUtils.hasOtherProcessComponent(app));
    }

    @Test
    public void runGuardedRunsUnderTheLockAndReportsALockThatFails() {
        final Map<String, Object> sent = new HashMap<String, Object>();
        EventTracker tracker = new EventTracker();
        // The sink collects events by name, so the lock failure can be looked up as IO_FAILURE.
        tracker.setSink(new EventSink() {
            public void send(String name, Map<String, Object> data) {
                sent.put(name, data);
            }
        });
        ApptimizeManager manager = new ApptimizeManager(tracker);
        final List<String> ran = new ArrayList<String>();
        LabeledRunnable task = new LabeledRunnable() {
            public void run() {
                ran.add("ran");
            }
        };

        // Before start the manager has no lock file, so runGuarded simply runs the task.
        manager.runGuarded(task);
        assertEquals(1, ran.size());

        // after the start the lock is a file whose name is hidden: the files folder itself, which can't be locked
        // (the start's marker files, whose names are hidden too, may have left a plain file in its place)
        app.getFilesDir().delete();
        app.getFilesDir().mkdirs();
        try {
            // start's process check throws, but the lock that start set up before it stays, so the
            // exception is ignored.
            manager.start(app);
        } catch (RuntimeException processCheckNeedsAHiddenName) {
        }
        // The lock can't be taken, so the task is skipped (the count is still one) and the failure
        // is reported as an IO_FAILURE event instead of thrown.
        manager.runGuarded(task);
        assertEquals(1, ran.size());
        assertTrue(sent.containsKey(EventType.IO_FAILURE.getName()));
    }
}
