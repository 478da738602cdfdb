/*
 * Captures happen in two halves. On the main thread, captureWithViews or captureScreenshot draw
 * the decor view into a bitmap and gather the view tree. A pool task then hands these to
 * sendCapture, which builds the upload through buildHierarchyJson and sends it through the
 * session. refresh() starts a capture through the debounced runner only while the session is
 * connected.
 */
package com.apptimize;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the current activity's screen to the remote editor while the editor session is connected: its view tree
 * with a screenshot, numbered in sequence, and asks the editor for images.
 */
class EditorScreenCapture {
    static final String TAG = EditorScreenCapture.class.getSimpleName();

    final ScreenTracker screenTracker;
    final EditorSession client;
    final ConfigHolder config;
    final EventScheduler scheduler;
    final CaptureTask holder;
    final DebouncedRunner retryScheduler;
    private final BitmapCompressor compressor = new BitmapCompressor();

    int sequenceNumber = 0;
    /** The editor's last capture request, sent back with each capture. */
    JSONObject captureContext;
    private String key;

    EditorScreenCapture(ScreenTracker screenTracker, EditorSession client, ConfigHolder config, EventScheduler scheduler) {
        this.screenTracker = screenTracker;
        this.client = client;
        this.config = config;
        this.scheduler = scheduler;
        this.holder = new CaptureTask(this);
        // Every refresh goes through this runner, which is built around holder and the config's
        // scheduler.
        this.retryScheduler = new DebouncedRunner(config.getScheduler(), holder);
    }

    synchronized void setKey(String key) {
        this.key = key;
    }

    /** Captures the current activity soon, if the editor is connected. */
    void refresh() {
        if (isConnected()) {
            // Skipped while disconnected, so no capture work happens with nowhere to send it.
            retryScheduler.flush();
        }
    }

    void setCaptureContext(JSONObject request) {
        synchronized (this) {
            captureContext = request;
        }
        refresh();
    }

    boolean isConnected() {
        return client != null && client.isConnected();
    }

    void requestImage(URI uri) {
        try {
            client.send(new JSONObject().put("image", uri.toString()));
        } catch (JSONException e) {
            Logger.warn(TAG, uri.toString(), e);
        }
    }

    /** Makes the activity the one the editor works on, and captures it. */
    void updateBaseActivity(Activity activity) {
        // Only makes sure the tracker has state for the activity; the capture itself comes from
        // refresh().
        screenTracker.getOrCreateActivityState(activity);
        refresh();
    }

    /** Captures the activity's view tree and screenshot; runs on the main thread. */
    static void captureWithViews(EditorScreenCapture capture, Activity activity) {
        Bitmap shot = screenshot(activity);
        JSONArray views = capture.screenTracker.getActivityViews(activity);
        // The bitmap and views are gathered here on the main thread, while encoding and upload run
        // on the pool.
        ThreadPools.executor.execute(new ScreenshotWithHierarchyRunnable(capture, activity, shot, views));
    }

    /** Captures the activity's screenshot alone; runs on the main thread. */
    void captureScreenshot(Activity activity) {
        ThreadPools.executor.execute(new ScreenshotSaveRunnable(this, activity, screenshot(activity)));
    }

    private static Bitmap screenshot(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // A decor view that has not been laid out has zero size, which Bitmap.createBitmap
        // rejects. Null is returned instead, and buildHierarchyJson turns it into a
        // HierarchyException.
        if (root.getWidth() <= 0 || root.getHeight() <= 0) {
            return null;
        }
        // Four bytes a pixel: a 1080 by 1920 screen takes 1080 * 1920 * 4 = 8,294,400 bytes.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Sends a capture of the activity: with its view tree, or the screenshot alone; one at a time, in sequence. */
    synchronized void sendCapture(Activity activity, Bitmap shot, JSONArray viewHierarchy, boolean screenshotOnly) {
        Logger.debug(TAG, NameResolver.nameOf(activity));
        // Runs on the calling thread while holding the monitor, so two captures never build or
        // send at once. A screenshot-only capture passes null views.
        new HierarchyUploadRunnable(this, shot, screenshotOnly ? null : viewHierarchy).run();
    }

    JSONObject buildHierarchyJson(Bitmap shot, JSONObject context, int sequence, JSONArray viewHierarchy)
            throws HierarchyException {
        if (shot == null) {
            throw new HierarchyException(TAG);
        }
        CompressedImage image = compressor.compressForUpload(shot, false);
        try {
            ByteArrayOutputStream encoded = new ByteArrayOutputStream();
            Base64OutputStream base64 = new Base64OutputStream(encoded, 1);
            base64.write(image.data.toByteArray());
            // Closing flushes the last partial group of base64 output; reading encoded before this
            // would lose the tail.
            base64.close();

            JSONObject json = new JSONObject();
            json.put("sequence", sequence);
            json.put("context", context);
            synchronized (this) {
                // Locked because setKey can change the key from another thread.
                json.put("key", key);
            }
            json.put("scale", image.scale);
            // Base64 output is plain ASCII, so this decoding is exact.
            json.put("screenshot", encoded.toString("US-ASCII"));
            // org.json drops a key whose value is null. A screenshot-only capture therefore has no
            // views entry, and a null context leaves out context.
            json.put("views", viewHierarchy);
            return json;
        } catch (IOException e) {
            Logger.warn(TAG, String.valueOf(e), e);
        } catch (JSONException e) {
            Logger.warn(TAG, String.valueOf(e), e);
        }
        // Reached only after an IO or JSON failure was logged; the caller gets null instead of a
        // message.
        return null;
    }

    void upload(JSONObject json) {
        client.send(json);
    }
}
