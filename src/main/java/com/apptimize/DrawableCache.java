/*
 * Turns visual rules into image URIs, loads each URI once into an in-memory drawable map, and
 * tells callers when their batch has settled. resolveUris runs the rules' item changes for
 * reserved keys through converters that all feed one shared UriCollector; fetchUris then starts a
 * load for each URI that is neither held nor already pending, through the editor connection or the
 * disk cache. Every load ends in finishLoad, which records the bitmap and calls notifyCallbacks;
 * callbacks are only answered once nothing is pending, and a request succeeds only if no load
 * failed after it was numbered.
 */
package com.apptimize;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Caches drawables by URI and fetches the images they are loaded from.
 */
public class DrawableCache implements ChangeCallback, EventHandler {
    /**
     * Texts for logs, JSON fields, URI schemes and method bindings, built once when the class
     * loads and read by index throughout the class.
     */
    private static final String[] strings = {
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode("")
    };
    static final String tag = DrawableCache.class.getSimpleName();
    /**
     * Callbacks waiting on a fetch, keyed by the request number that fetchUris gave them;
     * notifyCallbacks removes each one as it answers it.
     */
    private final Map<Integer, Callback> callbacks = new ConcurrentHashMap<>();
    /*package*/ final ActionHandler pollTask;
    /*package*/ final EventLogger trimTask;
    /*package*/ final DiskCacheStore diskCacheStore = new DiskCacheStore(this);

    private final Context context;

    /**
     * Loaded drawables by URI; fetchUris never starts a new load for a URI that is in here.
     */
    final Map<URI, Drawable> drawables = new ConcurrentHashMap<>();
    /**
     * Reverse lookup from drawable to URI; weak keys let a drawable nobody else holds drop out,
     * and the synchronized wrapper is needed because WeakHashMap itself is not thread-safe.
     */
    final Map<Drawable, URI> uriByDrawable = Collections.synchronizedMap(new WeakHashMap<Drawable,
            URI>());
    /**
     * URIs with a load in flight; add returning false is what keeps a URI shared by two requests
     * from being loaded twice, and callbacks wait until this set is empty.
     */
    private final Set<URI> pendingUris = Collections.newSetFromMap(new ConcurrentHashMap<URI,
            Boolean>());
    /**
     * Timeout tasks for downloads requested from the editor, cancelled by onBitmapLoaded when the
     * image arrives first.
     */
    private final Map<URI, ScheduledFuture<?>> timeouts = new ConcurrentHashMap<>();

    /*package*/ final ImageCache diskCache;
    /*package*/ EditorScreenCapture screenCapture;

    /**
     * Request numbers start at 1, since the counter is incremented before use, while latestRequest
     * starts at -1, so until some load fails every request number is above it and counts as
     * successful.
     */
    private final AtomicInteger requestCounter = new AtomicInteger(0);
    private final AtomicInteger latestRequest = new AtomicInteger(-1);
    /**
     * Collector shared by every converter; resolveUris clears and refills it, so two resolves must
     * not run at the same time.
     */
    private final UriCollector uriQueue;
    private static final Set<String> reservedNames = Collections.unmodifiableSet(new ReservedKeySet());
    final ConfigHolder config;
    private final Map<String, ImageUriConverter> converters;

    // undoes the XOR applied to the string literals
    private static String decode(String encoded) {
        // The key position is i % 5, so every fifth character reuses the same key; the result is
        // interned, so equal results share one String instance.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 10;
                    break;
                case 1:
                    key = 83;
                    break;
                case 2:
                    key = 9;
                    break;
                case 3:
                    key = 11;
                    break;
                default:
                    key = 45;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Whether the key path is one of the reserved names that the constructor gives an image
     * converter.
     */
    public static boolean isReserved(String keyPath) {
        return reservedNames.contains(keyPath);
    }

    /**
     * Each call returns a new resolver over this cache.
     */
    public DrawableUriResolver createSource() {
        return new CachedDrawableResolver(this);
    }

    public Resources getResources() {
        return context.getResources();
    }

    public DrawableCache(Context context, ExecutorService executor, NetworkMonitor networkMonitor, ConfigHolder config) {
        // Only the application context is kept for resource lookups, while the disk cache below is
        // given the context exactly as passed in.
        this.context = context.getApplicationContext();
        this.config = config;
        diskCache = new ImageCache(new ImageListener(this), context, executor, networkMonitor, diskCacheStore);
        uriQueue = new UriCollector(this);
        converters = new HashMap<>();
        // One converter per reserved key, all writing into uriQueue, so resolveUris can read the
        // URIs of every key from a single place.
        for (String reservedKey : reservedNames) {
            converters.put(reservedKey, ImageUriConverter.create(uriQueue));
        }
        // Locals are used because the fields are final: if the first method lookup fails both
        // fields stay null, and if only the second fails only trimTask is null; the failure is
        // only logged.
        ActionHandler pollTask = null;
        EventLogger trimTask = null;
        try {
            pollTask = new MethodBinderBuilder(this).bind(strings[26], DrawableCache.class.getDeclaredMethod("", String.class)).build(config.getManager());
            trimTask = new ParamBinder(this).bind(strings[24], DrawableCache.class.getDeclaredMethod("", String.class)).build(config.getManager());
        } catch (NoSuchMethodException e) {
            Logger.error(tag, strings[25], e);
        }
        this.pollTask = pollTask;
        this.trimTask = trimTask;
    }

    /**
     * Until this is set, or while it reports no connection, every download fails at once in
     * startDownload.
     */
    public void setScreenCapture(EditorScreenCapture screenCapture) {
        this.screenCapture = screenCapture;
    }

    /**
     * Runs the converter only when the data is an instance of its source type; the returned value
     * is dropped because the converters built in the constructor record URIs into uriQueue as they
     * convert. Data of any other type raises JSONException, which resolveUris uses as its cue to
     * try a converter for the change's declared type.
     */
    private static <S, T> void dispatch(Converter<S, T> converter, Object data) throws JSONException {
        Logger.verbose(tag, strings[0] + converter + strings[1] + data);
        if (converter.getSourceType().isInstance(data)) {
            converter.convert(converter.getSourceType().cast(data));
        } else {
            throw new JSONException(strings[2] + data);
        }
    }

    /**
     * Collects the image URIs named by the rules' item changes whose key has a converter. When the
     * key's converter rejects the value's type, the converter for the change's declared type is
     * tried, and a change with no such converter is skipped with a debug log. A JSONException from
     * that second try, or a BindingException, ends the whole scan: later changes are skipped, but
     * URIs collected before it are still returned.
     */
    private List<URI> resolveUris(List<VisualRule> rules) {
        List<ValueChange> nameSpecifiers = VisualRule.actionsOf(rules);
        // Clearing first makes the result hold only the URIs of this call.
        uriQueue.clear();
        try {
            for (ValueChange spec : nameSpecifiers) {
                if (spec instanceof ItemChange) {
                    ItemChange namedSpec = (ItemChange) spec;
                    if (converters.containsKey(namedSpec.getKey())) {
                        ImageUriConverter converter = converters.get(namedSpec.getKey());
                        try {
                            dispatch(converter, namedSpec.getValue());
                        }
                        catch (JSONException e) {
                            Converter conv = converter.forType(namedSpec.getType());
                            if (conv != null) {
                                dispatch(conv, namedSpec.getValue());
                            } else {
                                Logger.debug(tag, strings[5], e);
                            }
                        }
                    }
                }
            }
        }
        catch (JSONException | BindingException e) {
            Logger.debug(tag, strings[3], e);
        }

        Logger.verbose(tag, strings[4] + uriQueue.getUris());
        return uriQueue.getUris();
    }

    /**
     * Resolves the rules' URIs and fetches them; the callback is answered once no load at all is
     * pending.
     */
    public void load(List<VisualRule> rules, Callback callback) {
        fetch(resolveUris(rules), callback);
    }

    public void fetch(List<URI> qualified, Callback callback) {
        // An empty list succeeds at once without taking a request number, so a failing load
        // elsewhere can never fail it; a null callback is allowed here and below.
        if (qualified.isEmpty()) {
            if (callback != null) {
                callback.onSuccess();
            }
        } else {
            fetchUris(qualified, callback);
        }
    }

    /**
     * Each call takes a new request number before starting its loads, so a failure during those
     * loads already counts against it. Example: with latestRequest at -1, request 3 starts a
     * download while the editor is not connected; finishLoad fails the URI and raises
     * latestRequest to 3, so once the callback is stored and notifyCallbacks runs with nothing
     * pending, 3 is not above 3 and the callback gets onFailure.
     */
    private void fetchUris(List<URI> qualified, Callback callback) {
        final int requestNum = requestCounter.incrementAndGet();
        for (URI qualifiedUri : qualified) {
            // pendingUris.add runs only for URIs not yet loaded and returns false for one already
            // in flight, so each URI has at most one load at a time.
            if (!drawables.containsKey(qualifiedUri)
                    && pendingUris.add(qualifiedUri)) {
                Logger.debug(tag, strings[10] + qualifiedUri);
                String scheme = qualifiedUri.getScheme();
                // The scheme picks the loader: one scheme is downloaded through the editor, two
                // are read by the disk cache, one more is dropped quietly and any other is dropped
                // with a warning. Dropped URIs leave pendingUris at once and are not counted as
                // failures.
                if (scheme.equals(strings[12])) {
                    startDownload(qualifiedUri, requestNum);
                } else if (scheme.equals(strings[13]) || scheme.equals(strings[15])) {
                    diskCache.load(qualifiedUri);
                } else {
                    pendingUris.remove(qualifiedUri);
                    if (!scheme.equals(strings[11])) {
                        Logger.warn(tag, strings[14] + qualifiedUri);
                    }
                }
            }
        }

        // The callback is stored only after the loads start; loads that finished synchronously
        // above already ran notifyCallbacks without it, so the call below is what answers it if
        // nothing is left pending.
        if (callback != null) {
            callbacks.put(requestNum, callback);
        }

        notifyCallbacks();
    }

    @Override
    public Supplier<Long> version() {
        return new ZeroLongSupplier(this);
    }

    /**
     * Downloads go through the editor connection only: the image is requested from screenCapture
     * and a UriTask is scheduled 500 ms later, kept in timeouts so that an image arriving in time
     * cancels it.
     */
    private void startDownload(final URI qualifiedUri, int requestNum) {
        if (screenCapture != null && screenCapture.isConnected()) {
            ScheduledFuture future = ThreadPools.scheduler.schedule(new UriTask(this, qualifiedUri), 500, TimeUnit.MILLISECONDS);
            timeouts.put(qualifiedUri, future);
            screenCapture.requestImage(qualifiedUri);
        } else {
            // not connected, so finish the load as failed
            finishLoad(qualifiedUri, null);
        }
    }

    @Override
    public void reload() {
    }

    @Override
    public void scheduleSave() {

    }

    @Override
    public void notifyChanged() {
    }

    /**
     * Does nothing while any load is pending, so callbacks of overlapping requests are all
     * answered together. Each waiting callback succeeds only if its request number is above
     * latestRequest; with latestRequest at 2, requests 1 and 2 fail and request 4 succeeds. Keys
     * are copied first and the result of remove is checked, so a callback another thread already
     * answered is skipped. The waiting disk bytes are flushed once everything has settled.
     */
    private void notifyCallbacks() {
        if (pendingUris.isEmpty()) {
            ArrayList<Integer> keys = new ArrayList<>(callbacks.keySet());
            Integer latest = latestRequest.get();
            for (Integer requestNum : keys) {
                Callback callback = callbacks.remove(requestNum);
                if (callback != null) {
                    if (requestNum > latest) {
                        callback.onSuccess();
                    } else {
                        callback.onFailure();
                    }
                }
            }
            diskCacheStore.flush();
        }
    }

    /**
     * Ends the load of one URI: it leaves pendingUris, and its timeout, if any, is cancelled
     * without interrupting one that is already running. It does not answer callbacks; finishLoad
     * does that, and handle relies on the fetch that follows it.
     */
    final private void onBitmapLoaded(URI forUri, Bitmap fetched) {
        diskCacheStore.remove(forUri);
        pendingUris.remove(forUri);
        ScheduledFuture future = timeouts.remove(forUri);
        if (future != null) {
            future.cancel(false);
        }
        if (fetched != null) {
            BitmapDrawable drawable = new BitmapDrawable(context.getResources(), fetched);
            drawables.put(forUri, drawable);
            uriByDrawable.put(drawable, forUri);
        }
        // A failure counts only when no drawable exists for the URI at all, so a failed reload of
        // an image already held is not a failure. It is charged to every request number issued so
        // far, not only to the requests that asked for this URI.
        if (drawables.get(forUri) == null) {
            // nothing was loaded for this URI, so every request issued so far counts as failed
            advanceCounter(requestCounter.get());
        }
    }

    /**
     * Entry point for a finished load from any source, with a null bitmap meaning failure; it
     * records the result and then answers callbacks if nothing is pending any more.
     */
    void finishLoad(URI forUri, Bitmap fetched) {
        Logger.info(tag, (fetched != null ? strings[6] : strings[7]) + forUri);
        onBitmapLoaded(forUri, fetched);
        notifyCallbacks();
    }

    /**
     * Raises latestRequest to requestNum but never lowers it; the compare-and-set loop retries
     * when another thread changed the value in between, and stops once the value is at least
     * requestNum.
     */
    private void advanceCounter(int requestNum) {
        int next;
        do {
            next = latestRequest.get();
        } while (next < requestNum && !latestRequest.compareAndSet(next, requestNum));
    }

    /**
     * Loads an image sent inline in a change object, taking the bytes from one JSON field and the
     * URI from another. The bytes are put into diskCacheStore before finishLoad runs; if
     * BitmapFactory can't decode them the bitmap is null and the load counts as failed. A missing
     * field, a wrong data prefix or a malformed URI is only logged, and no load is finished then.
     */
    public void handleInlineBitmap(JSONObject changeObject) {
        try {
            byte[] imageBytes = decodeDataUri(changeObject.getString(strings[16]));
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
            URI uri = new URI(changeObject.getString(strings[20]));
            diskCacheStore.put(uri, imageBytes);
            finishLoad(uri, bitmap);
        } catch (JSONException e) {
            Logger.warn(tag, strings[17], e);
        } catch (IOException e) {
            Logger.warn(tag, strings[18], e);
        } catch (URISyntaxException e) {
            Logger.warn(tag, strings[19], e);
        }
    }

    /**
     * Accepts only text that starts with a fixed prefix, Base64-decoding what follows it; any
     * other text raises IOException with the text in its message.
     */
    private byte[] decodeDataUri(String encoded) throws IOException {
        if (encoded.startsWith(strings[23])) {
            return Base64Util.decode(encoded.substring(strings[22].length()));
        } else {
            throw new IOException(strings[21] + encoded);
        }
    }

    @Override
    public void handle(Request request, RolloutRule rule, Environment environment, Callback callback) {
        // For LOAD_CACHED, URIs not yet in memory are first read from disk synchronously and
        // recorded without answering callbacks; fetch then skips the URIs now held and starts
        // loads only for the rest, and a URI with no bitmap on disk is simply left to fetch.
        List<URI> specifiers = resolveUris(rule.getVisualRules());

        if (request == Request.LOAD_CACHED) {
            for (URI resolved : specifiers) {
                if (!drawables.containsKey(resolved)) {
                    Bitmap bitmap = diskCache.readFromDisk(resolved);
                    if (bitmap != null) {
                        onBitmapLoaded(resolved, bitmap);
                    }
                }
            }
        }
        fetch(specifiers, callback);
    }

    /**
     * Drops the waiting bytes of the URI the key names; a key that isn't a valid URI is logged and
     * ignored.
     */
    private void evict(String key) {
        URI uri = null;
        try {
            uri = new URI(key);
        } catch (URISyntaxException e) {
            Logger.debug(tag, strings[8], e);
        }
        if (uri != null) {
            diskCacheStore.remove(uri);
        }
    }

    /**
     * Must run on the manager's thread, which checkThread enforces, and fetches the single URI the
     * key names with a RefetchCallback; an unparseable key is logged and ignored, and a URI
     * already loaded or pending starts no new load.
     */
    private void fetchUri(String key) {
        config.getManager().checkThread();
        URI uri = null;
        try {
            uri = new URI(key);
        } catch (URISyntaxException e) {
            Logger.debug(tag, strings[9], e);
        }
        if (uri != null) {
            List<URI> uris = new LinkedList<>();
            uris.add(uri);
            fetchUris(uris, new RefetchCallback(this));
        }
    }

    /**
     * True when every URI the rules name already has a drawable, and so also for rules that name
     * no images; like any resolve it clears and refills uriQueue.
     */
    public boolean isCached(List<VisualRule> rules) {
        List<URI> cacheable = resolveUris(rules);
        for (URI cachedUri : cacheable) {
            if (!drawables.containsKey(cachedUri)) {
                return false;
            }
        }
        return true;
    }

}
