package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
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

// J19 foreground/background tracking, J20 work on the current activity, J21 dialog detection.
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
        holder.foregroundTracker.addListener(new ActivityCallback2() {
            public void onActivity(Activity activity) {
                calls.add("app foreground");
            }

            public void onEvent() {
                calls.add("app background");
            }
        });
        holder.activityTracker.register(record(calls));
        assertTrue(holder.foregroundTracker.isIdle());

        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        assertFalse(holder.foregroundTracker.isIdle());
        assertEquals(List.of("created"), replay());

        controller.pause().stop();
        assertFalse(holder.foregroundTracker.isIdle());
        for (int i = 0; i < 50 && !holder.foregroundTracker.isIdle(); i++) {
            Thread.sleep(100);
        }
        assertTrue(holder.foregroundTracker.isIdle());
        Thread.sleep(100);
        assertEquals(List.of("background"), replay());

        controller.restart().resume();
        assertFalse(holder.foregroundTracker.isIdle());
        assertEquals(List.of("foreground"), replay());

        // subscribers are told each change, unless the SDK is in safe mode (CacheStore.isActive(), on whenever the
        // hidden marker and list names make the device a listed one): then they are muted
        assertEquals(holder.getCacheStore().isActive() ? List.of() : List.of("created", "app foreground",
                "app background", "background", "foreground", "app foreground"), calls);
    }

    @Test
    public void anActivityThatStartsWithinTheDelayKeepsTheAppInTheForeground() throws Exception {
        ActivityController<ExampleActivity> first = Robolectric.buildActivity(ExampleActivity.class).setup();
        first.pause().stop();
        Robolectric.buildActivity(ExampleActivity.class).setup();
        Thread.sleep(900);
        assertFalse(holder.foregroundTracker.isIdle());
        assertEquals(List.of("created"), replay());
    }

    @Test
    public void workRunsOnlyWhileItsActivityIsCurrent() {
        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        holder.eventScheduler.execute(new ActivityAdapter() {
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
        DialogHookInstaller installer = holder.viewTracker.dialogHooks;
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
        new DialogViewListener(installer).invoke(null, dialog, new Object[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, roots.size());
        assertSame(dialog.getWindow().getDecorView(), roots.get(0));
        assertEquals(List.of(dialog), holder.viewTracker.getTrackedFragments());

        new DialogViewListener(installer).invoke(null, "not a dialog", new Object[0]);
        assertEquals(1, roots.size());
    }

    /** The state a new subscriber is told at once. */
    private List<String> replay() {
        List<String> told = new ArrayList<>();
        holder.activityTracker.register(record(told)).onReady();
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
