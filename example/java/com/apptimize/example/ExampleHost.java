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
 * Hosts the example app under Robolectric (the app is started from the manifest) and prints what each job returns.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
    static void show(String job, Object result) {
        System.out.println("[example] " + job + ": " + result);
    }

    // activities-editor
    /** The stand-in for the remote editor; the example app pairs with it from its start. */
    static EditorPeer editor;

    @BeforeClass
    public static void pairWithTheEditor() {
        editor = new EditorPeer();
        Apptimize.setEditorUrl(editor.url());
    }

    static void waitForFrames(int count) throws InterruptedException {
        for (int i = 0; i < 100 && editor.frames().size() < count; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static String abbreviate(String frame) {
        return frame.length() > 100 ? frame.substring(0, 100) + "..." : frame;
    }

    @Test
    public void runApp() throws Exception {
        show("J1 start", "setup ran in ExampleApp.onCreate");
        ActivityController<ExampleActivity> activity = Robolectric.buildActivity(ExampleActivity.class).setup();
        // storage-events
        Apptimize.trackEvent("example_opened", java.util.Collections.<String, Object>singletonMap("screen", "main"));
        Apptimize.trackMetric("example_load", java.util.Collections.<String, Object>singletonMap("ms", 120));
        show("J12 track event and metric", "not tracked: the start makes no SyncManager, as the ExperimentController"
                + " whose values events carry can't load from the database, whose name is a hidden literal");

        // server
        show("J13/J16 requests the server stand-in got (no SyncManager or RequestProcessor is made, see J12/J5; and"
                + " the requests' HTTP method is a hidden literal)", ExampleApp.server.requests());
        show("J18 images", "not started from the example: image URIs come with a processed config (none here, see J5), and"
                + " ImageCache2 hands ImageCache no URI, as the schemes it compares with are hidden literals");

        // config-vars
        com.apptimize.ApptimizeVar<String> title = com.apptimize.ApptimizeVar.create("title", String.class, null, "Welcome");
        show("J3 variable 'title' (its default: no config is processed)", title.value());
        show("J3 string and double variables", Apptimize.getStringVariable("subtitle", "Hello") + ", "
                + Apptimize.getDoubleVariable("ratio", 0.5));
        show("J5-J9 config processing", "not started: ExperimentController, FlagEvaluator and ExperimentSyncer load"
                + " their state from the database, whose name is a hidden literal; metadata flags "
                + Apptimize.getMetadataStateFlags());
        show("J4 user attribute 'plan' (its part is missing for the same reason)", Apptimize.getUserAttribute("plan"));
        show("J11 install id", Apptimize.getInstallId());
        show("J11 winners, enrollment values, user id (no processed config)", Apptimize.getInstantUpdateOrWinnerInfo()
                + ", " + Apptimize.getEnrollmentValues() + ", " + Apptimize.getUserId());

        // activities-editor
        waitForFrames(1);
        show("J24 the editor stand-in's connection opened with", editor.heads().get(0).split("\n")[0]);
        show("J24 first frame: the app's variables (keys hidden)", abbreviate(editor.frames().get(0)));
        int before = editor.frames().size();
        editor.send("{\"\":\"\"}");
        waitForFrames(before + 1);
        show("J25 frames after the editor's command (every hidden kind matches the first: refresh -> capture)",
                editor.frames().size() + ", the last " + abbreviate(editor.frames().get(editor.frames().size() - 1)));

        // views
        show("J22/J23/J26 visual changes", "not started from the example: rules come with a processed config (none"
                + " here, see J5) or as the editor's style command (a hidden command kind); the SDK tracks the"
                + " activity's views (their tree is in the J25 capture), and no setter is hooked (its name is hidden)");

        // diagnostics

        activity.pause().stop().destroy();
        Apptimize.shutdown();
        show("J1 stop", "shutdown ran");
    }
}
