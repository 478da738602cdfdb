/*
 * Runs the app side of a live editor session. Four flags decide when the EditorConnection may run.
 * Each incoming message is routed by its kind to the config store, the sync manager or the
 * EditorCommandHandler delegate. The session sends the app's events, experiments, keys and
 * variables back; some are wrapped by send(), others are written to the connection bare. Messages
 * sent with sendWhenReady wait in heldMessages until the editor's ready message arrives.
 */
package com.apptimize;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditorSession implements ChangeCallback {
    static final String TAG;
    final String clientId;
    final String appId;
    final EditorConnection connection;
    final String appVersion;
    private final String server;
    private final ConfigStore configStore;
    private final SyncManager syncManager;
    private final EventLogger eventLogger;
    final ActionHandler dateHandler;
    /**
     * Set to the time this session object was made; a() compares update times against it.
     */
    final AtomicReference<Date> startDate = new AtomicReference<>(
            new Date());
    ConfigHolder config;
    /**
     * Holds messages made before the editor said it is ready; takeAll() empties it when that
     * message arrives.
     */
    private final RecentItems<JSONObject> heldMessages = new RecentItems<>(
            10);
    EditorCommandHandler delegate;
    /**
     * Set true by the editor's ready message and never cleared in this class. After that nothing
     * is held again, even across reconnects.
     */
    private boolean ready = false;
    /**
     * Starts true, so connect() opens nothing until setPaused(false) is called.
     */
    private boolean paused = true;
    private boolean offline;
    private boolean stopped = false;
    private boolean debugMode;
    private boolean setupLogged = false;
    private boolean verboseLogging;
    public static int i;
    private static final String[] strings;

    static {
        // Encoded literals; every character is XOR-ed with a repeating five-value key
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", ""
        };
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int key;
                // The value applied cycles with pos % 5, so characters 0, 5 and 10 get the same
                // one; each rebuilt string is then interned.
                switch (pos % 5) {
                    case 0:
                        key = 79;
                        break;
                    case 1:
                        key = 19;
                        break;
                    case 2:
                        key = 108;
                        break;
                    case 3:
                        key = 104;
                        break;
                    default:
                        key = 122;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
            }
            decoded[index] = new String(chars).intern();
        }
        strings = decoded;
        // TAG has no initializer on its declaration, so the static block must assign it.
        TAG = EditorSession.class.getSimpleName();
    }

    public EditorSession(String clientId, String appVersion, String appId, String server, HttpClient client, ConfigStore configStore,
              ConfigHolder config, boolean offline, boolean debugMode, boolean verboseLogging) {
        this.clientId = clientId;
        this.appVersion = appVersion;
        this.appId = appId;
        this.server = server;
        // The link listener gets this session, so incoming messages come back to onMessage and
        // each new connection triggers sendVariables.
        this.connection = new EditorConnection(server, client, new EditorLinkListener(this), config);
        this.configStore = configStore;
        this.syncManager = config.getSyncManager();
        this.config = config;
        this.offline = offline;
        this.debugMode = debugMode;
        this.verboseLogging = verboseLogging;
        // Both binders are built during construction from config.getManager(); either is null if
        // its method lookup fails.
        this.eventLogger = createEventLogger();
        this.dateHandler = createDateHandler();
        // Registers for config changes so the editor is sent the keys again after each one.
        configStore.addListener(new EditorKeysNotifier(this));
    }

    public synchronized void connect() {
        connectIfAllowed();
    }

    private synchronized void setReady(boolean ready) {
        this.ready = ready;
    }

    private synchronized boolean isReady() {
        return this.ready;
    }

    public void listenToEvents(final SyncManager syncManager) {
        syncManager.addListener(new EditorEventForwarder(this));
    }

    public void setDelegate(final EditorCommandHandler delegate) {
        this.delegate = delegate;
    }

    public long a(final Date updated) {
        Logger.debug(TAG, strings[11] + startDate.get().getTime() + strings[12] + updated.getTime());
        // A later update pauses the session, which also disconnects, and returns the update's
        // time; otherwise the start time is returned. For example, a session started at 1000 and
        // updated at 1500 pauses and returns 1500, while an update at 900 returns 1000.
        if (updated.after(startDate.get())) {
            setPaused(true);
            return updated.getTime();
        }
        return startDate.get().getTime();
    }

    synchronized void setPaused(boolean paused) {
        Logger.debug(TAG, strings[17] + paused);
        this.paused = paused;
        // There is no same-value check here, unlike setOffline and setDebugMode. Repeated pausing
        // calls connection.stop() each time, which then finds nothing to close.
        if (paused) {
            disconnect();
        } else {
            connectIfAllowed();
        }
    }

    public synchronized void setOffline(boolean offline) {
        // No change means no work, so repeated calls neither restart nor stop the connection.
        if (this.offline == offline) {
            return;
        }
        this.offline = offline;
        if (offline) {
            disconnect();
        } else {
            connectIfAllowed();
        }
    }

    public synchronized void setDebugMode(boolean debugMode) {
        if (this.debugMode == debugMode) {
            return;
        }
        this.debugMode = debugMode;
        if (debugMode) {
            connectIfAllowed();
        } else {
            disconnect();
        }
    }

    public synchronized void stop() {
        stopped = true;
        disconnect();
    }

    private void disconnect() {
        // connection.stop() clears its running flag and cancels any pending retry; a later
        // connectIfAllowed() starts it again.
        connection.stop();
    }

    // Calls connection.start() unless a blocking flag is set; the setup messages are logged only once
    private synchronized void connectIfAllowed() {
        // All four must allow it: not stopped, not offline, not paused, and debug mode on. Since
        // stopped is only ever set true, stop() ends the session for good.
        if (stopped) {
            return;
        }
        if (offline) {
            return;
        }
        if (paused) {
            return;
        }
        if (!debugMode) {
            return;
        }

        // The setup log and the verbose text go out only on the first pass that gets this far, not
        // on each reconnect.
        if (!setupLogged) {
            String appIdLink = String.format(strings[2], appId);
            Logger.info(TAG, appIdLink);
            if (verboseLogging) {
                // Goes through sendWhenReady, so the text waits in heldMessages until the editor's
                // ready message.
                sendText(strings[3]);
            }

            Logger.debug(TAG, strings[4] + server);

            setupLogged = true;
        }

        // start() does nothing while already running, so calling this again doesn't open another
        // socket.
        connection.start();
    }

    public void onMessage(JSONObject jsonObject, ConfigHolder configHolder) {
        // The message kind picks one branch below, and each branch returns. Any kind not listed
        // falls to the end, which drops the connection and reconnects later.
        String kind = jsonObject.optString(strings[57]);
        if (kind == null) {
            Logger.info(TAG, strings[43]);
            connection.reconnectLater();
            return;
        }
        if (kind.equals(strings[66])) {
            configStore.republish();
            if (delegate != null) {
                delegate.resendScreen();
            }
            return;
        }
        if (kind.equals(strings[39])) {
            logLevel(jsonObject);
            return;
        }
        if (kind.equals(strings[46])) {
            // unsupported() always throws UnsupportedOperationException. It is not caught in this
            // method, and EditorConnection.onFrame catches only JSONException.
            unsupported(jsonObject);
            return;
        }
        if (kind.equals(strings[59])) {
            resendConfig();
            return;
        }
        if (kind.equals(strings[64])) {
            // Nothing to do for this kind
            return;
        }
        if (kind.equals(strings[56])) {
            // With a sync manager its queue is flushed; without one the event logger records an
            // event instead.
            if (syncManager != null) {
                syncManager.flush();
                return;
            }
            eventLogger.logEvent(strings[52]);
            return;
        }
        if (kind.equals(strings[47])) {
            // Delegate-driven kinds only log and return when no delegate has been set through
            // setDelegate.
            if (delegate == null) {
                Logger.debug(TAG, strings[60]);
                return;
            }
            delegate.showPreview(jsonObject);
            return;
        }
        if (kind.equals(strings[50])) {
            if (delegate == null) {
                Logger.debug(TAG, strings[65]);
                return;
            }
            delegate.reapplyConfig(jsonObject);
            return;
        }
        if (kind.equals(strings[44])) {
            if (delegate == null) {
                Logger.debug(TAG, strings[62]);
                return;
            }
            delegate.receiveImage(jsonObject);
            return;
        }
        if (kind.equals(strings[53])) {
            if (delegate == null) {
                Logger.debug(TAG, strings[67]);
                return;
            }
            delegate.sendActivityScreenshot(jsonObject);
            return;
        }
        if (kind.equals(strings[45])) {
            if (delegate == null) {
                Logger.debug(TAG, strings[37]);
                return;
            }
            delegate.selectActivity(jsonObject);
            // After switching activity the screen is sent again so the editor sees the new one.
            delegate.resendScreen();
            return;
        }
        if (kind.equals(strings[48])) {
            // Marks the editor ready before flushing heldMessages, so messages made during the
            // flush go straight out instead of being held.
            setReady(true);
            FileLogger.logSessionInfo();
            sendHeld();
            return;
        }
        if (kind.equals(strings[58])) {
            if (delegate == null) {
                Logger.debug(TAG, strings[63]);
                return;
            }
            delegate.requestCapture(jsonObject);
            return;
        }
        if (kind.equals(strings[51])) {
            try {
                // The editor's config is parsed with the given holder, applied to the config
                // store, and its experiments are reported back with an environment from the
                // request processor. A JSON error while parsing skips applying and reporting.
                ConfigRegistry update = ConfigRegistry.fromJson(jsonObject.getJSONObject(strings[68]), configHolder);
                configStore.applyEditorConfig(update);
                sendExperiments(update.getEntries(), configHolder.getRequestProcessor().createEnvironment());
            } catch (JSONException ex) {
                Logger.warn(TAG, strings[55], ex);
            }
            return;
        }
        if (kind.equals(strings[54])) {
            sendKeys();
            return;
        }
        if (kind.equals(strings[38])) {
            // A code of 8 stops the session permanently. The warning appends the server only when
            // it differs from EditorUrl.get(). Any other code only logs and reconnects later.
            if (jsonObject.optInt(strings[42]) == 8) {
                stop();
                String suffix = "";
                if (!EditorUrl.get().equals(connection.getServer())) {
                    suffix = strings[69] + connection.getServer();
                }
                Logger.warn(TAG, strings[40] + suffix + strings[61]);
                return;
            }
            Logger.verbose(TAG, strings[70] + jsonObject);
            connection.reconnectLater();
            return;
        }
        Logger.verbose(TAG, strings[41] + jsonObject);
        // An unknown kind is treated like a broken link: it is logged, then the connection is
        // dropped and retried after the delay.
        connection.reconnectLater();
    }

    public void k() {
        // Flushes the sync manager taken from config in the constructor.
        syncManager.flush();
    }

    public boolean isConnected() {
        return connection.isConnected();
    }

    public void send(JSONObject object) {
        // Every message sent this way is nested under strings[73] in an envelope tagged with
        // strings[71]. sendKeys and sendVariables skip this wrapper and write to the connection
        // directly.
        JSONObject container = new JSONObject();
        try {
            container.put(strings[74], strings[71]);
            container.put(strings[73], object);
            connection.send(container);
        } catch (JSONException exc) {
            Logger.warn(TAG, strings[72], exc);
        }
    }

    public void sendWhenReady(JSONObject object) {
        if (isReady()) {
            send(object);
        } else {
            heldMessages.add(object);
        }
    }

    private void sendHeld() {
        // Uses send(), not sendWhenReady(), so held messages can't be held again.
        for (JSONObject data : heldMessages.takeAll()) {
            send(data);
        }
    }

    public void logLevel(JSONObject jsonObject) {
        try {
            String level = jsonObject.getString(strings[76]);
            Logger.verbose(TAG, strings[77] + level);
        } catch (JSONException ex) {
            Logger.warn(TAG, strings[78], ex);
        }
    }

    private void unsupported(JSONObject jsonObject) {
        throw new UnsupportedOperationException(strings[75]);
    }

    private void resendConfig() {
        configStore.republish();
    }

    public void sendEvent(String name, SourceType source, Map<String, Object> value) {
        try {
            JSONObject data = new JSONObject();
            data.put(strings[8], strings[9]);
            data.put(strings[5], name);
            data.put(strings[10], source.getKey());
            // The params map is copied into a nested JSON object, and the message goes out at once
            // rather than being held until ready.
            data.put(strings[6], new JSONObject(value));
            send(data);
        } catch (JSONException e) {
            Logger.info(TAG, strings[7]);
        }
    }

    public void sendText(String name) {
        try {
            JSONObject data = new JSONObject();
            data.put(strings[16], strings[13]);
            data.put(strings[14], name);
            sendWhenReady(data);
        } catch (JSONException e) {
            Logger.info(TAG, strings[15]);
        }
    }

    public void sendSessionStart(long sessionStart) {
        try {
            JSONObject data = new JSONObject();
            data.put(strings[21], strings[20]);
            data.put(strings[18], sessionStart);
            sendWhenReady(data);
            // The file log entry is written even while the message is still held.
            FileLogger.logMessage(strings[19]);
        } catch (JSONException e) {
            Logger.info(TAG, strings[22]);
        }
    }

    public void sendExperiments(List<ConfigEntry> entries, Environment env) {
        try {
            JSONObject data = new JSONObject();
            data.put(strings[29], strings[30]);
            JSONArray experiments = new JSONArray();
            for (ConfigEntry entry : entries) {
                Long variantId = entry.getVariantId();
                // Entries without a variant id are left out, so the list can be empty even when
                // entries is not.
                if (variantId == null) {
                    continue;
                }
                // A JSONException while building any one experiment abandons the whole message.
                EditorExperimentJson experiment = new EditorExperimentJson(this, variantId, entry, env);
                experiments.put(experiment);
            }
            data.put(strings[32], experiments);

            send(data);
        } catch (JSONException e) {
            Logger.info(TAG, strings[31]);
        }
    }

    public void sendKeys() {
        try {
            JSONObject request = new JSONObject();
            request.put(strings[27], strings[28]);
            JSONArray keys = new JSONArray();
            // Keys are read from the config store for the current variant store on each call, so
            // the list follows the latest config.
            for (String key : configStore.getVariantValues(VariantStore.current()).keySet()) {
                keys.put(key);
            }
            request.put(strings[25], keys);
            // Written bare to the connection, neither wrapped by send() nor held, so with no
            // connection it is lost.
            connection.send(request);
        } catch (JSONException e) {
            Logger.info(TAG, strings[26]);
        }
    }

    public void sendVariables() {
        try {
            JSONObject data = new JSONObject();
            data.put(strings[36], strings[34]);
            JSONArray array = new JSONArray();
            // Each registry value is treated as a list of variables, and every variable is sent
            // with its type and default value.
            for (Object list : VariableRegistry.getRegistry().values()) {
                for (ApptimizeVar apptimizeVar : (List<ApptimizeVar>) list) {
                    String type = ApptimizeVarAccessor.getType(apptimizeVar);
                    Object defaultValue = ApptimizeVarAccessor.getDefaultValue(apptimizeVar);
                    EditorVariableJson variableTemplate = new EditorVariableJson(this, apptimizeVar, type, defaultValue);
                    array.put(variableTemplate);
                }
            }
            data.put(strings[33], array);
            connection.send(data);
        } catch (JSONException e) {
            Logger.info(TAG, strings[35]);
        }
    }

    private ActionHandler createDateHandler() {
        ActionHandler handler = null;
        try {
            handler = new MethodBinderBuilder(this)
                    .bind(strings[23], EditorSession.class.getDeclaredMethod("", Date.class))
                    .build(config.getManager());
        } catch (NoSuchMethodException nsme) {
            // On lookup failure the error is logged and null is returned, which leaves dateHandler
            // null.
            Logger.error(TAG, strings[24], nsme);
        }
        return handler;
    }

    private EventLogger createEventLogger() {
        EventLogger logger = null;
        try {
            logger = new ParamBinder(this)
                    .bind(strings[1], EditorSession.class.getDeclaredMethod(""))
                    .build(config.getManager());
        } catch (NoSuchMethodException nsme) {
            // A failed lookup here likewise leaves eventLogger null.
            Logger.error(TAG, strings[0], nsme);
        }
        return logger;
    }

    @Override
    public Supplier<Long> version() {
        // Returns a new EditorStateVersion over this session on every call.
        return new EditorStateVersion(this);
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
}
