/*
 * Drives the event pipeline directly: a SyncManager over a MemoryStore, built from an
 * ExperimentController, an EventQueue and an AsyncTaskRunner on the shared scheduler, with a
 * hand-wired hub holding its own EventTracker and ApptimizeManager. Events go in through
 * trackEvent, submitRequest, the tracker's sink or the analytics forwarder and are queued by work
 * on the scheduler; drain waits for that work and queued copies the queue into a fresh store to
 * read it. Tests check sequence numbers and times, upload replies, once-per-type diagnostics, the
 * 1000-event cap and gaps when the clock goes back.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

// Event tracking and upload, diagnostics and analytics hooks, then the pipeline's rules. The database's name and SQL
// are hidden literals (""): the start's store stops at Context.getDatabasePath(""), its ExperimentController is then
// missing and the start makes no SyncManager. So each test makes the pipeline as the start does, on a MemoryStore, with
// a hub as the start makes it before the manager's start (after it, the manager's process check needs a hidden service
// name and throws).
@RunWith(RobolectricTestRunner.class)
public class EventsTest {
    /**
     * The controller from the SDK's own start.
     */
    private ConfigHolder holder;
    /**
     * Holder passed to every pipeline a test builds.
     */
    private ConfigHolder hub;
    private MemoryStore store;
    private SyncManager events;

    @Before
    public void start() {
        Apptimize.setup(RuntimeEnvironment.getApplication(), "app-key");
        holder = Apptimize.controller;
        // Built with null, then the tracker set before the manager, which takes it.
        hub = new ConfigHolder(null);
        hub.eventTracker = new EventTracker();
        hub.manager = new ApptimizeManager(hub.eventTracker);
        store = new MemoryStore();
        events = pipeline(store);
    }

    @After
    public void stop() {
        Apptimize.shutdown();
    }

    // An event the app tracks gets the next sequence number and the current time, and is stored.
    @Test
    public void trackedEventGetsRisingSequenceNumberAndCurrentTime() throws Exception {
        // The start made no SyncManager, and opening its store's cache throws.
        assertNull(holder.getSyncManager());
        assertThrows(StringIndexOutOfBoundsException.class, () -> holder.getDataStore().getCache().open());

        // Taken before tracking, so the first timestamp must not precede it.
        long before = System.currentTimeMillis();
        events.trackEvent("opened", SourceType.SOURCE_EVENT, Collections.<String, Object>singletonMap("screen", "home"));
        events.trackEvent("closed", SourceType.SOURCE_EVENT, new HashMap<String, Object>());
        List<JSONObject> queue = queued(events);
        // The two events tracked here are the last two queued, in order.
        JSONObject opened = queue.get(queue.size() - 2);
        JSONObject closed = queue.get(queue.size() - 1);

        assertEquals("opened", opened.getString("key"));
        assertEquals("home", opened.getJSONObject("params").getString("screen"));
        assertEquals(EventRecord.readSequenceNumber(opened) + 1, EventRecord.readSequenceNumber(closed));
        assertTrue(EventRecord.readTimestamp(opened) >= before);
        // Timestamps rise strictly, so each may be pushed up to a millisecond per queued event
        // past the clock.
        assertTrue(EventRecord.readTimestamp(opened) <= System.currentTimeMillis() + queue.size());
        assertTrue(EventRecord.readTimestamp(closed) > EventRecord.readTimestamp(opened));
        // Flushing writes the queue to the store; the last entry by sequence key equals the last
        // tracked event.
        events.queue.flush();
        assertEquals(closed.toString(), store.events.lastEntry().getValue().toString());
    }

    // An upload reply removes the sent events from storage and adds a timing event of the batch; a pipeline
    // started again on the same store goes on from the stored sequence number.
    @Test
    public void uploadReplyRemovesSentEventsAndAddsTimingEvent() throws Exception {
        events.trackEvent("a", SourceType.SOURCE_EVENT, new HashMap<String, Object>());
        events.trackEvent("b", SourceType.SOURCE_EVENT, new HashMap<String, Object>());
        // Both events must be queued before they are loaded.
        drain();
        List<JSONObject> sent = events.loadPendingEvents();
        assertEquals(2, sent.size());

        // reply() is a connection that never touches the network; uploadEvents takes it as the
        // server's reply to sent.
        events.uploadEvents(sent, reply());
        drain();
        // Both sent events are removed and one timing event takes their place.
        assertEquals(1, store.events.size());
        JSONObject timing = store.events.lastEntry().getValue();
        assertEquals("TIMING", timing.getString("type"));
        // timingEnd holds the first sent event's sequence number and timingDuration the second's.
        assertEquals(EventRecord.readSequenceNumber(sent.get(0)), timing.getLong("timingEnd"));
        assertEquals(EventRecord.readSequenceNumber(sent.get(1)), timing.getLong("timingDuration"));
        // the date header's name is hidden: no server time
        assertEquals(-1L, timing.getLong("timingStart"));

        // A second pipeline on the same store goes on from the timing event's number.
        SyncManager restarted = pipeline(store);
        restarted.trackEvent("c", SourceType.SOURCE_EVENT, new HashMap<String, Object>());
        List<JSONObject> queue = queued(restarted);
        assertEquals(EventRecord.readSequenceNumber(timing) + 1, EventRecord.readSequenceNumber(queue.get(0)));
    }

    // The first diagnostic of a type is kept, sent to the pipeline once it is the tracker's sink; a later one
    // of that type is not.
    @Test
    public void firstDiagnosticPerTypeIsKeptAndSent() throws Exception {
        EventTracker tracker = new EventTracker();
        // Recorded before any sink is set: the tracker keeps it and sends it when setSink runs.
        tracker.recordEvent(EventType.THREAD_DUMP, Collections.<String, Object>singletonMap("thread", "first"));
        tracker.setSink(events);
        // A second dump of the same type after the sink is set is dropped, so one dump with
        // "first" reaches the queue.
        tracker.recordEvent(EventType.THREAD_DUMP, Collections.<String, Object>singletonMap("thread", "second"));
        int dumps = 0;
        for (JSONObject event : queued(events)) {
            if (event.optString("name").equals(EventType.THREAD_DUMP.getName())) {
                dumps++;
                assertEquals("first", event.getJSONObject("attributes").getString("thread"));
            }
        }
        assertEquals(1, dumps);
    }

    // A type first recorded on another thread while the sink replays the earlier ones is sent once, as each of those
    @Test
    public void anEventRecordedWhileTheSinkReplaysIsSentOnce() throws Exception {
        final EventTracker tracker = new EventTracker();
        tracker.recordEvent(EventType.THREAD_DUMP);
        tracker.recordEvent(EventType.ERROR);
        final CountDownLatch replaying = new CountDownLatch(1);
        final CountDownLatch recorded = new CountDownLatch(1);
        // Waits until the sink is inside its first call, then records a type not seen before.
        Thread other = new Thread(() -> {
            try {
                replaying.await();
            } catch (InterruptedException e) {
                return;
            }
            tracker.recordEvent(EventType.IO_FAILURE);
            recorded.countDown();
        });
        other.start();
        final List<String> sent = new CopyOnWriteArrayList<>();
        // The first call blocks until the other thread has recorded, for up to 5 s, so the new
        // type arrives mid-replay.
        tracker.setSink((name, data) -> {
            sent.add(name);
            if (sent.size() == 1) {
                replaying.countDown();
                try {
                    assertTrue(recorded.await(5, TimeUnit.SECONDS));
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        });
        other.join();
        // Three distinct names in three calls: the two replayed types and the one recorded
        // mid-replay were each sent exactly once.
        assertEquals(3, new HashSet<String>(sent).size());
        assertEquals(3, sent.size());
    }

    // A hooked analytics call becomes an app event. The analytics classes and methods that AppEventSource hooks
    // are hidden names (""), so nothing is registered: the call is handed to the forwarder as the hook engine would.
    @Test
    public void hookedAnalyticsCallBecomesEvent() throws Exception {
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("sku", "A1");
        // The arguments are name, properties and a number; the asserts show the number added to
        // params under "value".
        new ExtraValueForwarder(new AppEventSource(events), "value", SourceType.SOURCE_EVENT)
                .invoke(null, null, new Object[]{"purchase", properties, 5});
        List<JSONObject> queue = queued(events);
        JSONObject event = queue.get(queue.size() - 1);

        assertEquals("purchase", event.getString("key"));
        assertEquals("A1", event.getJSONObject("params").getString("sku"));
        assertEquals(5, event.getJSONObject("params").getInt("value"));
    }

    // Past 1000 pending events one overflow event records how many were pending; later events are dropped.
    @Test
    public void overflowEventPastThousandPending() throws Exception {
        // 1100 tracked: 999 are kept, the overflow event takes slot 1000, and the rest are
        // dropped.
        for (int i = 0; i < 1100; i++) {
            events.trackEvent("e" + i, SourceType.SOURCE_EVENT, new HashMap<String, Object>());
        }
        drain();
        List<JSONObject> pending = events.loadPendingEvents();
        JSONObject overflow = pending.get(pending.size() - 1);

        assertEquals(1000, pending.size());
        assertEquals("SIZE_LIMIT", overflow.getString("type"));
        // count is the 999 events pending before the overflow event.
        assertEquals(999, overflow.getInt("count"));
    }

    // An event whose clock time lies more than a minute before the last one (here: sent from another process)
    // is preceded by a gap event from just after the last time to its own.
    @Test
    public void clockGoingBackAddsGapEvent() throws Exception {
        events.trackEvent("now", SourceType.SOURCE_EVENT, new HashMap<String, Object>());
        drain();
        // Two minutes back, beyond the one-minute allowance.
        long earlier = System.currentTimeMillis() - 120000L;
        // Submitted with its own time instead of the clock's, as an event from another process
        // would arrive.
        events.submitRequest(NamedEventBuilder.create().key("earlier").withDuration(earlier), SyncMode.PRIMARY);
        drain();
        List<JSONObject> pending = events.loadPendingEvents();
        JSONObject gap = pending.get(1);

        assertEquals("DURATION", gap.getString("type"));
        // The gap starts one millisecond after the previous event and ends at the late event's own
        // time.
        assertEquals(EventRecord.readTimestamp(pending.get(0)) + 1, gap.getLong("start"));
        assertEquals(earlier, gap.getLong("end"));
        assertEquals("earlier", pending.get(2).getString("key"));
        // The late event is stamped one past the gap's end, so times keep rising.
        assertEquals(earlier + 1, EventRecord.readTimestamp(pending.get(2)));
    }

    /**
     * The ExperimentController and EventQueue share the store and hub; the queue and the
     * AsyncTaskRunner run on the shared scheduler that drain waits on.
     */
    private SyncManager pipeline(MemoryStore store) {
        return new SyncManager(store, new ExperimentController(store, hub), hub,
                EventQueue.start(store, hub, ThreadPools.scheduler), new AsyncTaskRunner(ThreadPools.scheduler));
    }

    // waits until the work posted to the pipeline's worker has run
    private static void drain() throws Exception {
        // get blocks the test thread until the empty task has run on the scheduler.
        ThreadPools.scheduler.submit(new Runnable() {
            public void run() {
            }
        }).get();
    }

    private static List<JSONObject> queued(SyncManager manager) throws Exception {
        drain();
        // A fresh store takes the queue's contents, so reading them leaves the pipeline's own
        // store untouched.
        MemoryStore copy = new MemoryStore();
        // The TreeMap returns the copied events in sequence order.
        manager.queue.writeTo(copy.createRecordSink());
        return new ArrayList<JSONObject>(copy.events.values());
    }

    private static HttpURLConnection reply() throws Exception {
        // connect and disconnect do nothing, so no network is touched.
        return new HttpURLConnection(new URL("http://localhost/")) {
            public void connect() {
            }

            public void disconnect() {
            }

            public boolean usingProxy() {
                return false;
            }
        };
    }
}
