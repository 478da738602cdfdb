/*
 * Restarts the SDK against a local ApiServer and checks what reaches it: image downloads through
 * the DrawableCache's disk cache, and config and event requests that stop before sending. The
 * server records each request as method and path, which the tests compare after each step.
 * awaitDrawable and awaitFetched poll the cache's maps from the test thread, since loads finish on
 * another thread. Each test shuts the SDK down before stopping the server.
 */
package com.apptimize;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;

import com.apptimize.peers.ApiServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

// Event upload, config download and images against the server stand-in, from the SDK's start.
@RunWith(RobolectricTestRunner.class)
public class ServerTest {
    /**
     * Local HTTP server: serves bytes registered per path and records each request.
     */
    private ApiServer server;
    private ConfigHolder holder;

    @Before
    public void startSdkWithItsOwnServer() {
        // the example app started the SDK with the example's server; this test's server takes its place
        Apptimize.shutdown();
        server = new ApiServer();
        // Set before setup so the started SDK talks to this server.
        Apptimize.setServerUrl(server.url());
        Apptimize.setup(RuntimeEnvironment.getApplication(), "app-key");
        holder = Apptimize.controller;
    }

    @After
    public void stop() {
        Apptimize.shutdown();
        server.stop();
    }

    // An image is downloaded from the server, cached on disk and served again from disk.
    // DrawableCache.fetch hands no http URI to ImageCache, as the scheme names it compares with are hidden (""):
    // the test runs on from ImageCache, which DrawableCache holds.
    @Test
    public void imageIsDownloadedCachedOnDiskAndServedAgainFromDisk() throws Exception {
        byte[] png = png();
        // Registered before any load; server.url() ends with a slash, so the URI below resolves to
        // this path.
        server.serve("/img/logo.png", png);
        URI uri = URI.create(server.url() + "img/logo.png");
        DrawableCache images = holder.getDrawableCache();

        final AtomicBoolean fetched = new AtomicBoolean();
        // fetch reports success at once without a request; the empty request list shows no
        // download has started.
        images.fetch(Collections.singletonList(uri), new Callback() {
            public void onSuccess() {
                fetched.set(true);
            }

            public void onFailure() {
            }
        });
        assertTrue(fetched.get());
        assertTrue(server.requests().isEmpty());

        // The dir is set up before the load so the downloaded file has a place to go.
        File dir = cacheDir();
        images.diskCache.load(uri);
        awaitDrawable(images, uri);
        assertEquals(Collections.singletonList("GET /img/logo.png"), server.requests());
        // The disk cache names the file from the URI, and the file holds the server's bytes
        // unchanged.
        File file = new File(dir, images.diskCache.toFileName(uri));
        assertArrayEquals(png, Files.readAllBytes(file.toPath()));

        // Emptying the in-memory drawables makes the next load read from disk; the count staying
        // at 1 shows no second download.
        images.drawables.clear();
        images.diskCache.load(uri);
        awaitDrawable(images, uri);
        assertEquals(1, server.requests().size());
    }

    // Rules of the download: offline nothing is fetched; a failed download leaves no drawable and no file.
    @Test
    public void offlineOrFailedDownloadsGiveNoImage() throws Exception {
        DrawableCache images = holder.getDrawableCache();
        File dir = cacheDir();
        URI missing = URI.create(server.url() + "img/missing.png");
        // The server has no bytes for this path, so the single GET fails.
        images.diskCache.load(missing);
        awaitFetched(images, missing);
        assertEquals(Collections.singletonList("GET /img/missing.png"), server.requests());
        assertNull(images.drawables.get(missing));
        // A failed download leaves no file behind.
        assertFalse(new File(dir, images.diskCache.toFileName(missing)).exists());

        server.serve("/img/logo.png", png());
        URI uri = URI.create(server.url() + "img/logo.png");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the load is still recorded as fetched but sends nothing: the
        // count stays at the one earlier request.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        images.diskCache.load(uri);
        awaitFetched(images, uri);
        assertEquals(1, server.requests().size());
        assertNull(images.drawables.get(uri));
    }

    // Config download and event upload: from the start neither runs, as RequestProcessor and SyncManager are not made
    // while the database name is hidden. Both go out as JsonApiRequest requests, whose HTTP method is a hidden
    // literal (""): the connection refuses it, so the request fails before it is sent and nothing is handed on.
    @Test
    public void requestsStopAtTheHiddenHttpMethod() {
        assertNull(holder.getRequestProcessor());
        assertNull(holder.getSyncManager());
        server.serve("/app-key", "{}".getBytes());
        ApiClient client = new ApiClient("app-key");
        SyncRequest request = new SyncRequest(holder.getDataStore(), holder, server.url());
        // fetch returns null and leaves value null; the empty request list shows nothing reached
        // the server.
        assertNull(request.fetch(client));
        assertNull(request.value);
        assertTrue(server.requests().isEmpty());
    }

    // The config download's way in: ApiClient hands the reply body to JsonApiRequest.parse, and the parsed reply to
    // the request. Its config becomes the request's value, saved for the next start, whose ConfigFetchTask hands it on
    // first; here the start makes no RequestProcessor to take it (see above).
    @Test
    public void aRepliedConfigIsParsedAndKeptForTheNextStart() throws Exception {
        // One entry with id 7, key "checkout" and variant 71, under the registry's entries key.
        JSONObject config = new JSONObject().put("", 4).put(ConfigRegistry.ENTRIES, new JSONArray().put(
                new JSONObject().put(ConfigEntry.ID, 7).put(ConfigElement.KEY, "checkout").put(ConfigEntry.VARIANT_ID, 71)));
        ApiClient client = new ApiClient("app-key");
        // Parses the body as ApiClient would hand it over, with no network call.
        JSONObject reply = new JsonApiRequest(client, server.url(), null)
                .parse(new ByteArrayInputStream(config.toString().getBytes(StandardCharsets.UTF_8)));
        MemoryStore database = new MemoryStore();
        // onResponse keeps the config in database for the next start.
        new SyncRequest(database, holder, server.url()).onResponse(reply, null);

        // A new request on the same store plays the next start; reload reads the saved config,
        // polled up to 100 × 100 ms = 10 s.
        SyncRequest next = new SyncRequest(database, holder, server.url());
        for (int i = 0; i < 100 && next.value == null; i++) {
            Thread.sleep(100);
            next.reload();
        }
        // The saved value is a ConfigRegistry whose entry 7 has the key sent above.
        assertEquals("checkout", ((ConfigRegistry) next.value).getEntry(7L).getKey());
    }

    // The cache dir and CacheStore's marker file are both named by hidden literals (""): the marker file takes the
    // files dir's place at the start, so the cache gets its dir back here.
    private static File cacheDir() {
        File dir = ImageCache.getCacheDir(RuntimeEnvironment.getApplication());
        // delete removes an empty directory or a file in its place; the assert also accepts a
        // directory that already holds files.
        dir.delete();
        assertTrue(dir.mkdirs() || dir.isDirectory());
        return dir;
    }

    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 4×4 bitmap compressed to PNG gives small image bytes to serve.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static void awaitDrawable(DrawableCache images, URI uri) throws InterruptedException {
        // Polls up to 100 × 50 ms = 5 s, then fails if no drawable arrived.
        for (int i = 0; i < 100 && images.drawables.get(uri) == null; i++) {
            Thread.sleep(50);
        }
        assertNotNull(images.drawables.get(uri));
    }

    private static void awaitFetched(DrawableCache images, URI uri) throws InterruptedException {
        // Waits on the disk cache store's record of the URI instead of a drawable, so failed and
        // offline loads can be awaited too.
        for (int i = 0; i < 100 && !images.diskCacheStore.contains(uri); i++) {
            Thread.sleep(50);
        }
        assertTrue(images.diskCacheStore.contains(uri));
    }
}
