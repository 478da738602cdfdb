/*
 * Runs one Robolectric test against the example app, whose setup runs in ExampleApp.onCreate,
 * calls the SDK's public methods and prints each result through show. The editor URL is set in a
 * @BeforeClass method, which runs ahead of the app start that Robolectric performs for the test,
 * because setup makes an editor session only when EditorUrl.get() is non-empty. The test waits for
 * the frames the EditorPeer receives, sends it one command and waits for one more frame. Last, it
 * tears down the activity and shuts the SDK down.
 */
package com.apptimize.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.apptimize.Apptimize;
import com.apptimize.peers.EditorPeer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Hosts the example app under Robolectric (the app is started from the manifest) and prints what each SDK call returns.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
    static void show(String label, Object result) {
        System.out.println("[example] " + label + ": " + result);
    }

    // activities and the remote editor
    /** The stand-in for the remote editor; the example app pairs with it from its start. */
    static EditorPeer editor;

    @BeforeClass
    public static void pairWithTheEditor() {
        editor = new EditorPeer();
        Apptimize.setEditorUrl(editor.url());
    }

    /**
     * Polls at most 100 times, 50 ms apart (about 5 seconds in all), and idles the main looper
     * each round so that main-thread work posted by the SDK runs. It returns without error when
     * the count is never reached.
     */
    static void waitForFrames(int count) throws InterruptedException {
        for (int i = 0; i < 100 && editor.frames().size() < count; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Keeps the first 100 characters and appends "...". For example, a 250-character frame prints
     * as 103 characters; frames of 100 characters or fewer pass unchanged.
     */
    static String abbreviate(String frame) {
        return frame.length() > 100 ? frame.substring(0, 100) + "..." : frame;
    }

    @Test
    public void runApp() throws Exception {
        show("start", "setup ran in ExampleApp.onCreate");
        // setup() drives create, start and resume, so the SDK's lifecycle callbacks see the
        // activity resumed before the calls below.
        ActivityController<ExampleActivity> activity = Robolectric.buildActivity(ExampleActivity.class).setup();
        // storage and events
        Apptimize.trackEvent("example_opened", java.util.Collections.<String, Object>singletonMap("screen", "main"));
        Apptimize.trackMetric("example_load", java.util.Collections.<String, Object>singletonMap("ms", 120));
        show("track event and metric", "not tracked: the start makes no SyncManager, as the ExperimentController"
                + " whose values events carry can't load from the database, whose name is a hidden literal");

        // server
        show("requests the server stand-in got (no SyncManager or RequestProcessor is made, see the event tracking"
                + " and config processing; and the requests' HTTP method is a hidden literal)",
                ExampleApp.server.requests());
        show("images", "not started from the example: image URIs come with a processed config (none here, see config"
                + " processing), and DrawableCache hands ImageCache no URI, as the schemes it compares with are hidden"
                + " literals");

        // config and variables
        com.apptimize.ApptimizeVar<String> title = com.apptimize.ApptimizeVar.create("title", String.class, null, "Welcome");
        show("variable 'title' (its default: no config is processed)", title.value());
        show("string and double variables", Apptimize.getStringVariable("subtitle", "Hello") + ", "
                + Apptimize.getDoubleVariable("ratio", 0.5));
        show("config processing", "not started: ExperimentController, FlagEvaluator and ExperimentSyncer load"
                + " their state from the database, whose name is a hidden literal; metadata flags "
                + Apptimize.getMetadataStateFlags());
        show("user attribute 'plan' (its part is missing for the same reason)", Apptimize.getUserAttribute("plan"));
        show("install id", Apptimize.getInstallId());
        show("winners, enrollment values, user id (no processed config)", Apptimize.getInstantUpdateOrWinnerInfo()
                + ", " + Apptimize.getEnrollmentValues() + ", " + Apptimize.getUserId());

        // activities and the remote editor
        waitForFrames(1);
        // Prints only the first line of the first recorded head.
        show("the editor stand-in's connection opened with", editor.heads().get(0).split("\n")[0]);
        show("first frame: the app's variables (keys hidden)", abbreviate(editor.frames().get(0)));
        // The frame count is taken before the command, so the wait below ends on exactly one more
        // frame.
        int before = editor.frames().size();
        editor.send("{\"\":\"\"}");
        waitForFrames(before + 1);
        show("frames after the editor's command (every hidden kind matches the first: refresh -> capture)",
                editor.frames().size() + ", the last " + abbreviate(editor.frames().get(editor.frames().size() - 1)));

        // views
        show("visual changes", "not started from the example: rules come with a processed config (none"
                + " here, see config processing) or as the editor's style command (a hidden command kind); the SDK"
                + " tracks the activity's views (their tree is in the capture after the editor's command), and no"
                + " setter is hooked (its name is hidden)");

        // diagnostics

        activity.pause().stop().destroy();
        // Runs after the activity is destroyed, so the lifecycle callbacks are unregistered only
        // once the activity's last events have been delivered.
        Apptimize.shutdown();
        show("stop", "shutdown ran");
    }
}
