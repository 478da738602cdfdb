/*
 * Loads bitmaps for URIs and caches their raw bytes as files in a directory under the app's files
 * dir. Directory creation, load and cleanUp are all queued as tasks on the ExecutorService.
 * fetchAndStore tries the disk copy first for URIs whose scheme matches and otherwise downloads;
 * either way it marks the URI in the DiskCacheStore and calls the ImageListener, with a null
 * bitmap on failure. Downloads are skipped while NetworkMonitor reports offline, and a URI the
 * cache store already lists is read from disk instead. Every disk access relaxes the StrictMode
 * thread policy and restores it afterwards.
 */
package com.apptimize;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.StrictMode;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Set;
import java.util.concurrent.ExecutorService;

public class ImageCache {

    /**
     * Entries are used by position: entry 0 names the cache directory, entries 2 and 3 are the
     * schemes matchesScheme accepts, and the rest prefix log messages.
     */
    private static final String[] strings = {
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode("")
    };
    private static final String logTag = ImageCache.class.getSimpleName();

    private ExecutorService executor;
    private ImageListener callback;
    private final DiskCacheStore cacheStore;
    private final NetworkMonitor networkMonitor;

    // cache Context used solely to access filesystem
    Context context;

    public ImageCache(ImageListener callback, Context context, ExecutorService executor, NetworkMonitor networkMonitor, DiskCacheStore cacheStore) {
        this.callback = callback;
        this.context = context;
        this.executor = executor;
        this.networkMonitor = networkMonitor;
        this.cacheStore = cacheStore;
        // Directory creation is queued on the same executor that later runs the load and cleanup
        // tasks, instead of being done on the caller's thread.
        executor.submit(new EnsureImageDirTask(this));
    }

    public void load(URI uri) {
        executor.submit(new ImageLoadTask(this, uri));
    }

    final void fetchAndStore(URI uri) {
        Bitmap bitmap = null;

        if (matchesScheme(uri)) {
            bitmap = readFromDisk(uri);
            if (bitmap != null) {
                cacheStore.markFetched(uri);
                callback.onImageLoaded(uri, bitmap);
                return;
            }
        }

        // Reached when the scheme does not match, or when the disk copy is missing or cannot be
        // read. The listener is called even if download returns null, so it must accept a null
        // bitmap.
        bitmap = download(uri);
        cacheStore.markFetched(uri);
        callback.onImageLoaded(uri, bitmap);
    }

    private Bitmap download(URI uri) {
        try {
            if (networkMonitor.isOffline()) {
                Logger.verbose(logTag, strings[6] + uri);
                return null;
            }

            // A URI the cache store already lists is served from disk without any network request;
            // touch runs first.
            if (cacheStore.contains(uri)) {
                cacheStore.touch(uri);
                return readFromDisk(uri);
            }

            DeviceUtils.tagThreadForStats();

            URL url = uri.toURL();
            URLConnection connection = url.openConnection();
            // Connect and read each time out after 15,000 ms. A timeout ends up in the
            // SocketTimeoutException handler.
            connection.setConnectTimeout(15*1000);
            connection.setReadTimeout(15*1000);
            connection.connect();

            InputStream in = new BufferedInputStream(connection.getInputStream());
            byte[] data = StreamUtil.readFully(in);
            // The bytes are saved before decoding, so the file exists even when BitmapFactory
            // returns null for data it cannot decode.
            writeToDisk(uri, data);
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (MalformedURLException e) {
            Logger.error(logTag, strings[4], e);
        } catch (SocketTimeoutException e) {
            // Timeouts are caught ahead of the general IOException handler, which would otherwise
            // take them because SocketTimeoutException is a subclass. They are logged as warnings;
            // other failures are logged as errors. Every caught failure falls through to return
            // null.
            Logger.warn(logTag, strings[7] + uri);
        } catch (IOException e) {
            Logger.error(logTag, strings[5], e);
        }
        return null;
    }

    public Bitmap readFromDisk(URI uri) {
        String filename = toFileName(uri);
        File dir = getCacheDir(context);
        File file = new File(dir, filename);
        Bitmap bitmap = null;
        // allowThreadDiskWrites returns the previous policy, and the finally block restores it
        // even on the early null return.
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        try {
            if (!file.exists()) {
                return null;
            }
            InputStream stream = null;
            try {
                stream = new BufferedInputStream(new FileInputStream(file));
                // decodeStream yields null for data it cannot decode. Any exception is logged, the
                // stream is closed and null is returned.
                bitmap = BitmapFactory.decodeStream(stream);
                stream.close();
            } catch (Exception ex) {
                Logger.error(logTag, strings[1] + uri, ex);
                try {
                    if (stream != null) {
                        stream.close();
                    }
                } catch (Exception ex2) {
                    // do nothing
                }
                return null;
            }
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
        return bitmap;
    }

    public void writeToDisk(URI uri, byte[] bytes) {
        File dir = getCacheDir(context);
        File file = new File(dir, toFileName(uri));
        try {
            StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
            try {
                // FileOutputStream truncates an existing file, so a rewrite replaces the old
                // bytes. Failures are logged, not thrown.
                FileChannel channel = new FileOutputStream(file).getChannel();
                try {
                    channel.write(ByteBuffer.wrap(bytes));
                } finally {
                    channel.close();
                }
            } finally {
                StrictMode.setThreadPolicy(policy);
            }
        } catch (Exception ex) {
            Logger.error(logTag, strings[8] + uri, ex);
        }
    }

    public boolean matchesScheme(URI uri) {
        String scheme = uri.getScheme();
        return scheme.equals(strings[2]) || scheme.equals(strings[3]);
    }

    public static File getCacheDir(Context context) {
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        try {
            File filesDir = context.getFilesDir();
            // The cache directory is a child of getFilesDir, named by strings[0]. Because the
            // method is static, it needs only a Context.
            return new File(filesDir.getPath(), strings[0]);
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
    }

    final void ensureDir() {
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        try {
            File dir = getCacheDir(context);
            // mkdir creates only the last path level and returns false if the directory already
            // exists; its result is not checked.
            dir.mkdir();
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
    }

    final String toFileName(URI uri) {
        // '/' cannot appear in a file name
        return uri.toString().replace('/', '_');
    }

    public void cleanUp(Set<URI> neededUris) {
        // The set is handed to the cleanup task, which runs later on the executor.
        executor.submit(new CacheCleanupTask(this, neededUris));
    }

    // XOR-decodes an obfuscated string constant.
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 64;
                    break;
                case 1:
                    key = 92;
                    break;
                case 2:
                    key = 54;
                    break;
                case 3:
                    key = 117;
                    break;
                default:
                    key = 28;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars).intern();
    }
}
