/*
 * Robolectric tests that start the SDK before each test, shut it down after, and drive
 * ExampleActivity through its lifecycle. Listener calls collect in a CopyOnWriteArrayList because
 * callbacks may come from the timer thread as well as the main thread. holdTimers blocks the
 * single scheduler thread, and awaitTheDelay waits until a task due 600 ms later has run. replay
 * registers a fresh listener to read the state it is told at once.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.apptimize.example.ExampleActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

// Foreground/background tracking, work on the current activity, dialog detection.
@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest {
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private ConfigHolder holder;

    @Before
    public void start() {
        Apptimize.setup(RuntimeEnvironment.getApplication(), "key"); // the example app has started it already
        holder = Apptimize.controller;
    }

    @After
    public void stop() {
        Apptimize.shutdown();
    }

    @Test
    public void activitiesMoveTheAppToTheForegroundAndToTheBackgroundAfterTheDelay() throws Exception {
        // the start's marker files, made within a minute of each other, put the SDK in safe mode (see StorageTest):
        // subscribers are muted
        subscribe();
        Robolectric.buildActivity(ExampleActivity.class).setup();
        assertEquals(List.of(), calls);

        // a start with the crash marker two minutes newer and the SDK's prefs cleared is not in safe mode
        Application app = RuntimeEnvironment.getApplication();
        // Shuts down first, so that start() below builds a new controller on the cleared prefs and
        // moved marker time.
        Apptimize.shutdown();
        app.getSharedPreferences(PrefsStore.class.getName(), Context.MODE_PRIVATE).edit().clear().commit();
        DiskStorage.getFilesDir(app).setLastModified(System.currentTimeMillis() + 120000L);
        // start() rebinds holder to the new controller, so subscribe must come after it.
        start();
        assertFalse(holder.getCacheStore().isActive());
        subscribe();
        // Idle before any activity of this start exists.
        assertTrue(holder.foregroundTracker.isIdle());

        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        assertFalse(holder.foregroundTracker.isIdle());
        // A listener registered now is told "created", not "foreground".
        assertEquals(List.of("created"), replay());

        // The timers are held before pause and stop, so the background delay can't fire before the
        // not-idle assertion.
        CountDownLatch timers = holdTimers();
        controller.pause().stop();
        assertFalse(holder.foregroundTracker.isIdle());
        // After the release, waiting 600 ms on the same single thread guarantees that the
        // tracker's delay task, queued earlier, has run.
        timers.countDown();
        awaitTheDelay();
        assertTrue(holder.foregroundTracker.isIdle());
        assertEquals(List.of("background"), replay());

        controller.restart().resume();
        assertFalse(holder.foregroundTracker.isIdle());
        assertEquals(List.of("foreground"), replay());
        // The muted first start added nothing, so the list begins at the second start. The app
        // background call precedes the activity "background", while the activity "foreground"
        // precedes the app foreground call.
        assertEquals(List.of("created", "app foreground", "app background", "background", "foreground", "app foreground"),
                calls);
    }

    @Test
    public void anActivityThatStartsWithinTheDelayKeepsTheAppInTheForeground() throws Exception {
        ActivityController<ExampleActivity> first = Robolectric.buildActivity(ExampleActivity.class).setup();
        CountDownLatch timers = holdTimers();
        first.pause().stop();
        // The second activity starts while the first one's delay is held, so when the delay
        // finally runs the app is still in front.
        Robolectric.buildActivity(ExampleActivity.class).setup();
        timers.countDown();
        awaitTheDelay();
        assertFalse(holder.foregroundTracker.isIdle());
        // The replayed state stays "created", because no background was reported in between.
        assertEquals(List.of("created"), replay());
    }

    @Test
    public void workRunsOnlyWhileItsActivityIsCurrent() {
        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        // Runs only once the main looper is idled, and receives the current activity.
        holder.eventScheduler.execute(new ActivityTask() {
            public void onActivity(Activity activity) {
                calls.add("first " + (activity == controller.get()));
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("first true"), calls);

        holder.eventScheduler.execute(new LabeledRunnable() {
            public void run() {
                calls.add("second");
            }
        });
        // Destroying the activity before the looper drains means the queued task never runs, so
        // "second" is never added.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("first true"), calls);
    }

    @Test
    public void aShownDialogReachesTheDialogListenersWhenItsHookFires() {
        // the start installs the dialog hooks through the hook stand-in; the hidden method names ("") stop the
        // registration, which logs the Dialog method it could not find
        List<ShadowLog.LogItem> logged = ShadowLog.getLogsForTag(DialogHookInstaller.CLASS_NAME);
        assertTrue(logged.get(logged.size() - 1).throwable.getMessage().startsWith(Dialog.class.getName() + "."));
        DialogHookInstaller installer = holder.screenTracker.dialogHooks;
        final List<View> roots = new ArrayList<>();
        installer.addListener(new DialogListener() {
            public void onDialog(ValueWrapper window, View root) {
                roots.add(root);
            }
        });
        Activity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(new TextView(activity));
        dialog.show();

        // what the hooking engine runs after the hooked Dialog method
        new DialogShowHook(installer).invoke(null, dialog, new Object[0]);
        // Drains the main looper so that any work the hook posted there has run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, roots.size());
        assertSame(dialog.getWindow().getDecorView(), roots.get(0));
        // The screen tracker records the dialog object itself, not its root view.
        assertEquals(List.of(dialog), holder.screenTracker.getTrackedFragments());

        // A target that isn't a Dialog must not reach the listeners, so the count stays at one.
        new DialogShowHook(installer).invoke(null, "not a dialog", new Object[0]);
        assertEquals(1, roots.size());
    }

    private void subscribe() {
        holder.foregroundTracker.addListener(new ForegroundListener() {
            public void onForeground(Activity activity) {
                calls.add("app foreground");
            }

            public void onBackground() {
                calls.add("app background");
            }
        });
        // Registration replays the current state to the recorder at once, which replay() relies
        // on.
        holder.activityTracker.register(record(calls));
    }

    /** Holds the SDK's one timer thread, where the trackers' 600 ms delays run out, until the latch is counted down. */
    private static CountDownLatch holdTimers() {
        final CountDownLatch release = new CountDownLatch(1);
        ThreadPools.scheduler.execute(() -> {
            try {
                // The await times out after 10 s, so a test that never counts down can't hold the
                // thread forever.
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // The lambda is a Runnable and can't throw checked exceptions, so an interruption
                // is rethrown unchecked.
                throw new IllegalStateException(e);
            }
        });
        return release;
    }

    /** A task set now with the trackers' delay runs on their thread after the timers they set before. */
    private static void awaitTheDelay() throws Exception {
        // Tasks on the single thread run by due time: a tracker timer set at t runs at t+600,
        // before this one set at t+d runs at t+d+600. get fails the test with a TimeoutException
        // if the thread is still stuck after 10 s.
        ThreadPools.scheduler.schedule(() -> null, 600, TimeUnit.MILLISECONDS).get(10, TimeUnit.SECONDS);
    }

    /** The state a new subscriber is told at once. */
    private List<String> replay() {
        List<String> told = new ArrayList<>();
        // stop() removes the temporary listener at once, so only what it was told at registration
        // is captured.
        holder.activityTracker.register(record(told)).stop();
        return told;
    }

    private static ActivityStateListener record(final List<String> into) {
        return new ActivityStateListener() {
            public void onBackground() {
                into.add("background");
            }

            public void onForeground(Activity activity) {
                into.add("foreground");
            }

            public void onCreated(Activity activity) {
                into.add("created");
            }
        };
    }
}
