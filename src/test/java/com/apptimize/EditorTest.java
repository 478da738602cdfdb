/*
 * Pairs the SDK with a local editor peer and checks the session: the opening request, frames sent
 * on connect and in reply to editor commands, and reconnects after drops, pauses and failed
 * connections; it also checks screenshot compression and the base64 stream. @Before restarts the
 * SDK with the peer's URL and takes the controller's editor client as the session; @After shuts
 * the SDK down, clears the URL and only then stops the peer. Waits poll the frames the peer
 * recorded while idling the main looper, so work posted there runs during the wait.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.util.Pair;

import com.apptimize.example.ExampleActivity;
import com.apptimize.peers.EditorPeer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.LockSupport;

// Pairing with the remote editor, and screen capture for the editor.
@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    /**
     * Local editor peer: records each request head and text frame it receives, and can send, drop
     * or stop.
     */
    private EditorPeer peer;
    private EditorSession session;

    @Before
    public void pair() throws Exception {
        // the example app started the SDK without an editor: start it again paired with the editor stand-in
        Apptimize.shutdown();
        // A new peer per test, so frame and head indexes start at zero.
        peer = new EditorPeer();
        // Set before setup so the restarted SDK connects to this peer.
        Apptimize.setEditorUrl(peer.url());
        Apptimize.setup(RuntimeEnvironment.getApplication(), "key");
        session = Apptimize.controller.editorClient;
    }

    @After
    public void unpair() throws Exception {
        Apptimize.shutdown();
        // Cleared so a later start does not try to reach the stopped peer.
        Apptimize.setEditorUrl("");
        peer.stop();
    }

    @Test
    public void theSessionConnectsSendsAtOnceAndHoldsWhatWaitsForTheEditorsReady() throws Exception {
        waitFor(1);
        assertTrue(session.isConnected());
        // The first head is the session's opening request; the assert message shows the head if it
        // differs.
        assertTrue(peer.heads().get(0), peer.heads().get(0).startsWith("GET / HTTP/1.1"));
        // on connecting it tells the editor the app's variables (the hidden keys make them one "" entry)
        assertTrue(new JSONObject(peer.frames().get(0)).has(""));

        // Sent before the editor is ready: the text must never appear in a frame, while the JSON
        // probe goes out at once as the second frame, wrapped under the "" key.
        session.sendText("held until ready");
        session.send(new JSONObject().put("probe", 1));
        waitFor(2);
        JSONObject sent = new JSONObject(peer.frames().get(1));
        assertEquals(1, sent.getJSONObject("").getInt("probe"));
        // the editor's "ready" has a hidden kind: every message matches the first kind, which sends the current
        // screen again, so held messages stay held
        Robolectric.buildActivity(ExampleActivity.class).setup();
        peer.send("{\"\":\"\"}");
        waitFor(3);
        assertTrue(new JSONObject(peer.frames().get(2)).getJSONObject("").has("views"));
        // Checked after the third frame: no frame carries the held text.
        for (String frame : peer.frames()) {
            assertFalse(frame, frame.contains("held until ready"));
        }
        assertTrue(session.isConnected());
    }

    @Test
    public void aCommandFromTheEditorSendsTheActivitysViewsAndScreenshotInSequence() throws Exception {
        Robolectric.buildActivity(ExampleActivity.class).setup();
        waitFor(1);
        peer.send("{\"\":\"\"}");
        waitFor(2);
        // Frame 0 is the connect message, so the command's reply is frame 1 and opens the sequence
        // at 1.
        JSONObject first = new JSONObject(peer.frames().get(1)).getJSONObject("");
        assertEquals(1, first.getInt("sequence"));
        assertTrue(first.getJSONArray("views").length() > 0);
        assertTrue(first.getString("screenshot").startsWith("/9j/"));

        // Counts the frames before the second command so the wait targets exactly one more.
        int sent = peer.frames().size();
        peer.send("{\"\":\"\"}");
        waitFor(sent + 1);
        int previous = 0;
        // Each reply after the connect frame must number one more than the one before (1, 2, …),
        // with no gap or repeat.
        for (String frame : peer.frames().subList(1, peer.frames().size())) {
            int sequence = new JSONObject(frame).getJSONObject("").getInt("sequence");
            assertEquals(previous + 1, sequence);
            previous = sequence;
        }
    }

    @Test
    public void theSessionConnectsAgainAfterTheEditorDropsIt() throws Exception {
        waitFor(1);
        // A reconnect shows as a second request head, polled for up to 200 × 50 ms = 10 s.
        peer.disconnect();
        for (int i = 0; i < 200 && peer.heads().size() < 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, peer.heads().size());
        // The new link sends its own connect frame, the second frame overall.
        waitFor(2);
        assertTrue(session.isConnected());
    }

    @Test
    public void theSessionConnectsAgainAfterAStopAndTakesEventsWhileStopped() throws Exception {
        waitFor(1);
        // The event is forwarded while the session is paused and must be taken without error; on
        // resume a second connection opens, seen as a second head and a second connect frame.
        session.setPaused(true);
        // a tracked event, as the event manager's listener passes it on (the manager itself needs hidden names)
        new EditorEventForwarder(session).onEvent("while stopped", SourceType.SOURCE_EVENT, new HashMap<String, Object>());
        session.setPaused(false);
        waitFor(2);
        assertEquals(2, peer.heads().size());
        assertTrue(session.isConnected());
    }

    @Test
    public void aConnectionThatFailsAtOnceReachesItsEditorConnectionWhichTriesAgain() throws Exception {
        // Binding port 0 and closing the socket leaves a local port with nothing listening, so a
        // connection to it fails at once.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        final List<Response> opened = new CopyOnWriteArrayList<Response>();
        // the editor connection's client: a connection that started as it was made would fail while this waits,
        // before the editor connection set its listeners
        HttpClient client = new HttpClient() {
            public Response send(URI uri, RequestBody body, List<Pair<String, String>> headers) {
                Response connection = new SocketHttpClient(Apptimize.controller).send(uri, body, headers);
                // The first call holds back its response for up to 20 × 50 ms = 1 s, or until the
                // socket connection logs, so the failure comes before EditorConnection gets it;
                // later calls find opened non-empty and return at once.
                for (int i = 0; i < 20 && opened.isEmpty() && ShadowLog.getLogsForTag(SocketConnection.TAG).isEmpty(); i++) {
                    LockSupport.parkNanos(50000000L);
                }
                opened.add(connection);
                return connection;
            }
        };
        EditorConnection editorConnection = new EditorConnection("http://127.0.0.1:" + closed.getLocalPort() + "/", client,
                new EditorLinkListener(session), Apptimize.controller);
        editorConnection.start();
        // the failure drops the connection, and a new one is made after the reconnect delay
        for (int i = 0; i < 300 && opened.size() < 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Stopped before the assert so no further attempt runs after the test.
        editorConnection.stop();
        assertEquals(2, opened.size());
    }

    /**
     * Polls up to 100 × 50 ms = 5 s until at least the given number of frames has arrived; the
     * assert message lists the frames received.
     */
    private void waitFor(int frames) throws InterruptedException {
        for (int i = 0; i < 100 && peer.frames().size() < frames; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(peer.frames().toString(), peer.frames().size() >= frames);
    }

    @Test
    public void screenshotsAreScaledToAtMost700AndCroppedToTheirContent() {
        // 1400×700 scales by 0.5 to 700×350, so the longer side ends at 700.
        Bitmap wide = Bitmap.createBitmap(1400, 700, Bitmap.Config.ARGB_8888);
        CompressedImage full = new BitmapCompressor().compressForUpload(wide, false);
        assertEquals(0.5, full.scale, 0.0);
        assertEquals(new Rect(0, 0, 700, 350), full.rect);
        assertTrue(full.data.size() > 0);

        // An otherwise empty 1400 square; the crop keeps only the red square, 200..600 by
        // 400..800, which at scale 0.5 becomes 100..300 by 200..400.
        Bitmap sparse = Bitmap.createBitmap(1400, 1400, Bitmap.Config.ARGB_8888);
        Paint red = new Paint();
        red.setColor(Color.RED);
        new Canvas(sparse).drawRect(200, 400, 600, 800, red);
        CompressedImage cropped = new BitmapCompressor().compressCropped(sparse);
        // the square at half scale; scaling with filtering may blur its edge by a pixel
        Rect bounds = cropped.rect;
        assertTrue(bounds.toString(), Math.abs(bounds.left - 100) <= 1 && Math.abs(bounds.top - 200) <= 1
                && Math.abs(bounds.right - 300) <= 1 && Math.abs(bounds.bottom - 400) <= 1);
        assertEquals(0.5, cropped.scale, 0.0);

        // A bitmap with nothing drawn has no content to crop to, so the result is null.
        assertNull(new BitmapCompressor().compressCropped(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void base64OutputStreamEncodesInBlocksOfThreeWithPadding() throws Exception {
        // Three bytes give four characters; one or two bytes left over are padded with "=" to a
        // full block of four.
        assertEquals("TWFu", encode("Man", 1));
        assertEquals("TWE=", encode("Ma", 1));
        assertEquals("TQ==", encode("M", 1));
        // 60 bytes encode to 80 characters; with options 1 | 8 the test expects a line break at
        // index 76.
        String longer = encode(new String(new char[60]).replace('\0', 'a'), 1 | 8);
        assertEquals('\n', longer.charAt(76));
        // With options 0 the stream takes base64 text and writes the decoded bytes.
        assertEquals("Man", encode("TWFu", 0));
    }

    /**
     * close must come before reading the buffer, so a last partial block is written out.
     */
    private static String encode(String text, int options) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Base64OutputStream base64 = new Base64OutputStream(out, options);
        base64.write(text.getBytes(StandardCharsets.US_ASCII));
        base64.close();
        return out.toString("US-ASCII");
    }
}
