package com.apptimize;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class d5 implements ChangeCallback {
    static final String r;
    final String d;
    final String s;
    final RefreshScheduler l;
    final String m;
    private final String h;
    private final io g;
    private final SyncManager b;
    private final EventLogger q;
    final ActionHandler k;
    final AtomicReference<Date> v = new AtomicReference<>(
            new Date());
    ConfigHolder t;
    private final tn<JSONObject> n = new tn<>(
            10);
    PayloadProvider o;
    private boolean f = false;
    private boolean p = true;
    private boolean e;
    private boolean c = false;
    private boolean u;
    private boolean a = false;
    private boolean j;
    public static int i;
    private static final String[] w;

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
        w = decoded;
        r = d5.class.getSimpleName();
    }

    public d5(String clientId, String appVersion, String appId, String storagePath, HttpClient client, io sessionManager,
              ConfigHolder config, boolean online, boolean debugMode, boolean verboseLogging) {
        this.d = clientId;
        this.m = appVersion;
        this.s = appId;
        this.h = storagePath;
        this.l = new RefreshScheduler(storagePath, client, new st(this), config);
        this.g = sessionManager;
        this.b = config.getSyncManager();
        this.t = config;
        this.e = online;
        this.u = debugMode;
        this.j = verboseLogging;
        this.q = o();
        this.k = j();
        sessionManager.addListener(new f1(this));
    }

    public synchronized void l() {
        g();
    }

    private synchronized void b(boolean started) {
        this.f = started;
    }

    private synchronized boolean m() {
        return this.f;
    }

    public void a(final SyncManager callback) {
        callback.addListener(new b8(this));
    }

    public void setDelegate(final PayloadProvider callback) {
        o = callback;
    }

    public long a(final Date updated) {
        Logger.debug(r, w[11] + v.get().getTime() + w[12] + updated.getTime());
        if (updated.after(v.get())) {
            c(true);
            return updated.getTime();
        }
        return v.get().getTime();
    }

    synchronized void c(boolean paused) {
        Logger.debug(r, w[17] + paused);
        this.p = paused;
        if (paused) {
            q();
        } else {
            g();
        }
    }

    public synchronized void a(boolean online) {
        if (this.e == online) {
            return;
        }
        this.e = online;
        if (online) {
            q();
        } else {
            g();
        }
    }

    public synchronized void d(boolean debugMode) {
        if (this.u == debugMode) {
            return;
        }
        this.u = debugMode;
        if (debugMode) {
            g();
        } else {
            q();
        }
    }

    public synchronized void f() {
        c = true;
        q();
    }

    private void q() {
        l.d();
    }

    // Calls l.a() unless a blocking flag is set; the setup messages are logged only once
    private synchronized void g() {
        if (c) {
            return;
        }
        if (e) {
            return;
        }
        if (p) {
            return;
        }
        if (!u) {
            return;
        }

        if (!a) {
            String appIdLink = String.format(w[2], s);
            Logger.info(r, appIdLink);
            if (j) {
                a(w[3]);
            }

            Logger.debug(r, w[4] + h);

            a = true;
        }

        l.a();
    }

    public void a(JSONObject jsonObject, ConfigHolder configHolder) {
        String kind = jsonObject.optString(w[57]);
        if (kind == null) {
            Logger.info(r, w[43]);
            l.e();
            return;
        }
        if (kind.equals(w[66])) {
            g.D();
            if (o != null) {
                o.b();
            }
            return;
        }
        if (kind.equals(w[39])) {
            b(jsonObject);
            return;
        }
        if (kind.equals(w[46])) {
            a(jsonObject);
            return;
        }
        if (kind.equals(w[59])) {
            p();
            return;
        }
        if (kind.equals(w[64])) {
            // Nothing to do for this kind
            return;
        }
        if (kind.equals(w[56])) {
            if (b != null) {
                b.flush();
                return;
            }
            q.logEvent(w[52]);
            return;
        }
        if (kind.equals(w[47])) {
            if (o == null) {
                Logger.debug(r, w[60]);
                return;
            }
            o.a(jsonObject);
            return;
        }
        if (kind.equals(w[50])) {
            if (o == null) {
                Logger.debug(r, w[65]);
                return;
            }
            o.f(jsonObject);
            return;
        }
        if (kind.equals(w[44])) {
            if (o == null) {
                Logger.debug(r, w[62]);
                return;
            }
            o.c(jsonObject);
            return;
        }
        if (kind.equals(w[53])) {
            if (o == null) {
                Logger.debug(r, w[67]);
                return;
            }
            o.e(jsonObject);
            return;
        }
        if (kind.equals(w[45])) {
            if (o == null) {
                Logger.debug(r, w[37]);
                return;
            }
            o.d(jsonObject);
            o.b();
            return;
        }
        if (kind.equals(w[48])) {
            b(true);
            FileLogger.logSessionInfo();
            i();
            return;
        }
        if (kind.equals(w[58])) {
            if (o == null) {
                Logger.debug(r, w[63]);
                return;
            }
            o.b(jsonObject);
            return;
        }
        if (kind.equals(w[51])) {
            try {
                ConfigRegistry update = ConfigRegistry.fromJson(jsonObject.getJSONObject(w[68]), configHolder);
                g.a(update);
                a(update.getEntries(), configHolder.getRequestProcessor().createEnvironment());
            } catch (JSONException ex) {
                Logger.warn(r, w[55], ex);
            }
            return;
        }
        if (kind.equals(w[54])) {
            h();
            return;
        }
        if (kind.equals(w[38])) {
            if (jsonObject.optInt(w[42]) == 8) {
                f();
                String suffix = "";
                if (!v_.b().equals(l.h())) {
                    suffix = w[69] + l.h();
                }
                Logger.warn(r, w[40] + suffix + w[61]);
                return;
            }
            Logger.verbose(r, w[70] + jsonObject);
            l.e();
            return;
        }
        Logger.verbose(r, w[41] + jsonObject);
        l.e();
    }

    public void k() {
        b.flush();
    }

    public boolean n() {
        return l.c();
    }

    public void d(JSONObject object) {
        JSONObject container = new JSONObject();
        try {
            container.put(w[74], w[71]);
            container.put(w[73], object);
            l.a(container);
        } catch (JSONException exc) {
            Logger.warn(r, w[72], exc);
        }
    }

    public void c(JSONObject object) {
        if (m()) {
            d(object);
        } else {
            n.a(object);
        }
    }

    private void i() {
        for (JSONObject data : n.c()) {
            d(data);
        }
    }

    public void b(JSONObject jsonObject) {
        try {
            String level = jsonObject.getString(w[76]);
            Logger.verbose(r, w[77] + level);
        } catch (JSONException ex) {
            Logger.warn(r, w[78], ex);
        }
    }

    private void a(JSONObject jsonObject) {
        throw new UnsupportedOperationException(w[75]);
    }

    private void p() {
        g.D();
    }

    public void a(String name, SourceType source, Map<String, Object> value) {
        try {
            JSONObject data = new JSONObject();
            data.put(w[8], w[9]);
            data.put(w[5], name);
            data.put(w[10], source.getKey());
            data.put(w[6], new JSONObject(value));
            d(data);
        } catch (JSONException e) {
            Logger.info(r, w[7]);
        }
    }

    public void a(String name) {
        try {
            JSONObject data = new JSONObject();
            data.put(w[16], w[13]);
            data.put(w[14], name);
            c(data);
        } catch (JSONException e) {
            Logger.info(r, w[15]);
        }
    }

    public void a(long sessionStart) {
        try {
            JSONObject data = new JSONObject();
            data.put(w[21], w[20]);
            data.put(w[18], sessionStart);
            c(data);
            FileLogger.logMessage(w[19]);
        } catch (JSONException e) {
            Logger.info(r, w[22]);
        }
    }

    public void a(List<ConfigEntry> experimentalValues, Environment env) {
        try {
            JSONObject data = new JSONObject();
            data.put(w[29], w[30]);
            JSONArray experiments = new JSONArray();
            for (ConfigEntry experimental : experimentalValues) {
                Long variantId = experimental.getVariantId();
                if (variantId == null) {
                    continue;
                }
                wn map = new wn(this, variantId, experimental, env);
                experiments.put(map);
            }
            data.put(w[32], experiments);

            d(data);
        } catch (JSONException e) {
            Logger.info(r, w[31]);
        }
    }

    public void h() {
        try {
            JSONObject request = new JSONObject();
            request.put(w[27], w[28]);
            JSONArray keys = new JSONArray();
            for (String key : g.a(VariantStore.current()).keySet()) {
                keys.put(key);
            }
            request.put(w[25], keys);
            l.a(request);
        } catch (JSONException e) {
            Logger.info(r, w[26]);
        }
    }

    public void a() {
        try {
            JSONObject data = new JSONObject();
            data.put(w[36], w[34]);
            JSONArray array = new JSONArray();
            for (Object list : VariableRegistry.getRegistry().values()) {
                for (ApptimizeVar apptimizeVar : (List<ApptimizeVar>) list) {
                    String type = ApptimizeVarAccessor.getType(apptimizeVar);
                    Object ogValue = ApptimizeVarAccessor.getDefaultValue(apptimizeVar);
                    gc variableTemplate = new gc(this, apptimizeVar, type, ogValue);
                    array.put(variableTemplate);
                }
            }
            data.put(w[33], array);
            l.a(data);
        } catch (JSONException e) {
            Logger.info(r, w[35]);
        }
    }

    private ActionHandler j() {
        ActionHandler timer = null;
        try {
            timer = new MethodBinderBuilder(this)
                    .bind(w[23], d5.class.getDeclaredMethod("", Date.class))
                    .build(t.getManager());
        } catch (NoSuchMethodException nsme) {
            Logger.error(r, w[24], nsme);
        }
        return timer;
    }

    private EventLogger o() {
        EventLogger hourlyHandler = null;
        try {
            hourlyHandler = new ParamBinder(this)
                    .bind(w[1], d5.class.getDeclaredMethod(""))
                    .build(t.getManager());
        } catch (NoSuchMethodException nsme) {
            Logger.error(r, w[0], nsme);
        }
        return hourlyHandler;
    }

    @Override
    public Supplier<Long> version() {
        return new ry(this);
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
