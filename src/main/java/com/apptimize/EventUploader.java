/*
 * Turns incoming event builders into sequenced, timestamped records for the sync queue, and
 * reconciles its counters with on-disk storage after each upload. Most public entry points wrap
 * their arguments in tasks submitted to syncManager.worker, so the private methods that change
 * counters run on that worker thread, which checkThread asserts. In the main process, a stored
 * snapshot restores the sequence number, last timestamp, extras, pending count and identifier at
 * startup. Accepted builders flow through processEvent or applyIdentifier into enqueue, which
 * stamps the identifier and timestamp, then either holds the builder in the buffer or commits it
 * to the queue. When an upload finishes, the uploaded rows are deleted, a timing event is added
 * and the queue is written back to storage.
 */
package com.apptimize;

import android.os.Handler;
import android.os.StrictMode;

import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

class EventUploader implements SyncCallback {
   final SyncManager syncManager;
   private final SyncCallback callback;
   /**
    * Volatile so unsynchronized readers such as applyIdentifier and addGapEvent see a stop made
    * under the lock by another thread.
    */
   private volatile boolean stopped;
   /**
    * Highest timestamp handed out so far; assignTimestamp keeps assigned timestamps strictly
    * increasing from it.
    */
   private long lastTimestamp;
   private long sequenceNumber;
   /**
    * Events counted as pending in the queue plus storage; together with bufferedEvents it is
    * checked against the 1000 limit in hasCapacity.
    */
   private int pendingCount;
   private boolean overflowed;
   private String currentId;
   /**
    * Identifier most recently asked for; it differs from currentId when a change could not be
    * recorded for lack of capacity, and handleUploadComplete retries it.
    */
   private String requestedId;
   /**
    * Holds the latch of the current pause, or null when not paused; compareAndSet in pauseWorker
    * allows only one pause at a time.
    */
   private AtomicReference<CountDownLatch> pauseLatch;
   private boolean lastWasStateChange;
   private Map<String, Object> lastExtras;
   private boolean buffering;
   private List<AbstractBuilder<?, ?>> bufferedEvents;
   private Handler handler;
   private static final String[] STRINGS;

   EventUploader(SyncManager manager) {
      this.syncManager = manager;
      this.callback = this;
      this.stopped = false;
      this.lastTimestamp = 0L;
      this.sequenceNumber = 0L;
      this.pendingCount = 0;
      this.overflowed = false;
      this.currentId = null;
      this.requestedId = null;
      this.pauseLatch = new AtomicReference<>(null);
      this.lastWasStateChange = false;
      this.buffering = false;
      this.bufferedEvents = new ArrayList<>();
      // Runs before handler is assigned; the snapshot load itself is queued on the worker rather
      // than done here.
      this.scheduleSnapshotLoad();
      this.handler = null;
   }


   @Override
   public synchronized void stop() {
      // Idempotent: the queue is stopped only on the first call.
      if(!this.stopped) {
         this.stopped = true;
         this.syncManager.queue.stop();
      }
   }

   @Override
   public synchronized boolean isStopped() {
      return this.stopped;
   }

   @Override
   public void pauseWorker() {
      CountDownLatch latch = new CountDownLatch(1);
      // A second pause while one is active submits nothing, and the new latch is simply dropped.
      if(this.pauseLatch.compareAndSet(null, latch)) {
         this.syncManager.worker.submit(new PauseWorkerTask(this, latch));
      }

   }

   @Override
   public void resumeWorker() {
      // getAndSet clears the slot first so a later pauseWorker can start a new pause; resuming
      // when not paused is a no-op.
      CountDownLatch latch = this.pauseLatch.getAndSet(null);
      if(latch != null) {
         latch.countDown();
      }

   }

   @Override
   public void setIdentifier(String id) {
      this.syncManager.worker.submit(new SetIdentifierTask(this, id));
   }

   @Override
   public void addEvent(AbstractBuilder<?, ?> builder, SyncMode mode) {
      this.syncManager.worker.submit(new AddEventTask(this, builder, mode));
   }

   @Override
   public void onUploadComplete(List<JSONObject> events, HttpURLConnection connection) {
      this.syncManager.worker.submit(new UploadCompleteTask(this, events, connection));
   }

   private void scheduleSnapshotLoad() {
      if(this.syncManager.config.getManager().isMainProcess()) {
         this.syncManager.worker.submit(new LoadSnapshotTask(this));
      }

   }

   private void loadSnapshot() {
      // The disk read runs under a relaxed StrictMode policy; the finally block restores the
      // previous policy even if opening the cache fails.
      StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();

      try {
         DatabaseSession source = this.syncManager.storage.getCache().open();

         try {
            JSONObject snapshot = source.toJson();
            int size = source.size();
            source.commit();
            // With no snapshot the counters keep their constructor defaults of zero and null.
            if(snapshot != null) {
               this.sequenceNumber = EventRecord.readSequenceNumber(snapshot);
               this.lastTimestamp = EventRecord.readTimestamp(snapshot);
               this.lastExtras = Collections.unmodifiableMap(new HashMap<>(EventRecord.readExtras(snapshot)));
               this.pendingCount = size;
               this.currentId = EventRecord.readIdentifier(snapshot);
               // Starting requestedId equal to currentId means no identifier change is pending
               // after a restart.
               this.requestedId = this.currentId;
            }
         } catch (JSONException e) {
            Logger.error(SyncManager.tag, STRINGS[6], e);
         } finally {
            source.close();
         }
      } finally {
         StrictMode.setThreadPolicy(policy);
      }

   }

   private void applyIdentifier(String id) {
      if(!this.stopped) {
         // Recorded before the capacity check, so a change that cannot be queued now stays pending
         // and handleUploadComplete retries it.
         this.requestedId = id;
         if(!JsonUtil.valuesEqual(this.currentId, id)) {
            // Room for two is needed because a name event and a name-change event are queued
            // together.
            if(this.hasCapacity(2)) {
               NameBuilder nameBuilder = NameEvent.builder();
               nameBuilder.setKey(id);
               SyncManager.prepareRequest(this.syncManager, nameBuilder);
               SyncManager.fillDefaults(this.syncManager, nameBuilder);
               // Enqueued while currentId still holds the old identifier; only the following
               // change event carries the new one, with the previous identifier as its value.
               this.enqueue(nameBuilder);
               String previousId = this.currentId;
               this.currentId = id;
               EventBuilder changeBuilder = NameChangeEvent.builder();
               changeBuilder.withValue(previousId);
               SyncManager.prepareRequest(this.syncManager, changeBuilder);
               SyncManager.fillDefaults(this.syncManager, changeBuilder);
               this.enqueue(changeBuilder);
            }

         }
      }
   }

   private void processEvent(AbstractBuilder<?, ?> builder, SyncMode mode) {
      this.syncManager.config.getManager().checkThread();
      if(this.stopped) {
         return;
      }
      this.checkExtras(builder);
      boolean isStateChange = builder.getEventType() == EventType.STATE_CHANGE;
      // A state change directly after another state change is dropped and only logged.
      if(isStateChange && this.lastWasStateChange) {
         Logger.debug(SyncManager.tag, STRINGS[7]);
      } else {
         // Updated before the capacity check, so a state change rejected for lack of room still
         // counts as the last event.
         this.lastWasStateChange = isStateChange;
         if(this.hasCapacity(2)) {
            this.checkTimeGap(builder);
            this.enqueue(builder);
            if(mode == SyncMode.IMMEDIATE) {
               // Only IMMEDIATE mode asks the queue to upload now; other modes wait for a later
               // upload.
               this.syncManager.queue.scheduleUpload();
            }

         }
      }
   }

   private void enqueue(AbstractBuilder<?, ?> builder) {
      builder.withIdentifier(this.currentId);
      this.assignTimestamp(builder);
      // While buffering, the builder already has its identifier and timestamp but gets no sequence
      // number until flushBuffered commits it.
      if(this.buffering) {
         this.bufferedEvents.add(builder);
         if(BuildFlags.mode == 0) {
            return;
         }
      }

      this.commit(builder);
   }

   private void commit(AbstractBuilder<?, ?> builder) {
      // Sequence numbers continue from the last one assigned or restored, e.g. a counter of 41
      // gives this event 42 and leaves the counter at 42.
      builder.setSequenceNumber(this.sequenceNumber + 1L);
      ++this.sequenceNumber;
      EventRecord event = builder.build();
      this.syncManager.queue.add(event);
      this.pendingCount = this.pendingCount + 1;
   }

   private void checkExtras(AbstractBuilder<?, ?> builder) {
      this.syncManager.config.getManager().checkThread();
      Map extras = builder.getExtras();
      // Both branches store the new extras; a change from earlier non-null extras is additionally
      // logged unless the event is METADATA.
      if(this.lastExtras != null && !JsonUtil.valuesEqual(extras, this.lastExtras)) {
         if(builder.getEventType() != EventType.METADATA) {
            Logger.info(SyncManager.tag, STRINGS[0]);
         }

         this.lastExtras = extras;
      } else {
         this.lastExtras = extras;
      }

   }

   // At most 1000 events may be pending; the first overflow is recorded once as its own event.
   private boolean hasCapacity(int needed) {
      // Buffered builders count against the limit because they will be committed later.
      int total = this.pendingCount + this.bufferedEvents.size();
      // Example: 999 pending with needed 2 gives 1001, which is over 1000, so a size-limit event
      // with count 999 is queued and overflowed is set; every later call then returns false until
      // handleUploadComplete clears the flag.
      if(!this.overflowed && total + needed <= 1000) {
         return true;
      } else if(this.overflowed) {
         return false;
      } else {
         SizedBuilder overflowBuilder = SizeLimitEvent.builder();
         SyncManager.prepareRequest(this.syncManager, overflowBuilder);
         SyncManager.fillDefaults(this.syncManager, overflowBuilder);
         overflowBuilder.withCount(total);
         // The size-limit event goes straight to enqueue, so it is added even though the limit has
         // been reached.
         this.enqueue(overflowBuilder);
         this.overflowed = true;
         return false;
      }
   }

   private void checkTimeGap(AbstractBuilder<?, ?> builder) {
      // A gap event is added only when the builder's time is at least 60000 before lastTimestamp,
      // e.g. lastTimestamp 100000 and time 30000, since 30000 is not above 40000.
      if(builder.getDuration() <= this.lastTimestamp - 60000L) {
         this.addGapEvent(builder.getDuration(), builder.getDelay());
      }

   }

   private void assignTimestamp(AbstractBuilder<?, ?> builder) {
      // Example: lastTimestamp 1000 and time 1500 give timestamp 1500; time 900 gives 1001, and
      // lastTimestamp becomes 1001.
      if(builder.getDuration() > this.lastTimestamp) {
         builder.setTimestamp(builder.getDuration());
         this.lastTimestamp = builder.getDuration();
         if(BuildFlags.mode == 0) {
            return;
         }
      }

      builder.setTimestamp(this.lastTimestamp + 1L);
      ++this.lastTimestamp;
   }

   private void addGapEvent(long time, long delay) {
      if(!this.stopped) {
         DurationBuilder gapBuilder = DurationEvent.builder();
         SyncManager.prepareRequest(this.syncManager, gapBuilder);
         gapBuilder.withDuration(time);
         gapBuilder.withDelay(delay);
         gapBuilder.withTimeout(this.syncManager.startTime);
         // The gap spans from just after the last assigned timestamp up to time.
         long rangeStart = this.lastTimestamp + 1L;
         // Moves lastTimestamp back to time minus 1 before the gap event is enqueued, so later
         // timestamps restart just below time.
         this.lastTimestamp = time - 1L;
         gapBuilder.setStart(rangeStart).setEnd(time);
         this.enqueue(gapBuilder);
      }
   }

   public void handleUploadComplete(List<JSONObject> events, HttpURLConnection connection) {
      int mode = BuildFlags.mode;
      this.syncManager.config.getManager().checkThread();
      // An empty upload leaves storage and counters untouched.
      if(events.size() == 0) {
         return;
      }
      // Saved so the overflow flag can be put back if persisting fails.
      boolean wasOverflowed = this.overflowed;
      StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();

      try {
         boolean persisted = false;
         StorageBackend backend = this.syncManager.storage.getCache();
         // Holding the queue's lock keeps the delete, the extra events and the write-back in one
         // step with respect to other users of the queue.
         synchronized(this.syncManager.queue) {
            EventRecorder writer = backend.createRecordSink();

            try {
               writer.deleteEvents(events);
               // Recomputed from what survives the delete plus what is still queued in memory; at
               // zero the overflow flag is cleared so events can be accepted again.
               this.pendingCount = writer.size() + this.syncManager.queue.size();
               if(this.pendingCount == 0) {
                  this.overflowed = false;
               }
               if(this.hasCapacity(1)) {
                  this.enqueue(this.buildTimingEvent(events, connection));
               }
               // A pending identifier change from applyIdentifier is retried now that deleting
               // uploaded rows may have freed room.
               if(!JsonUtil.valuesEqual(this.requestedId, this.currentId)) {
                  this.applyIdentifier(this.requestedId);
               }
               this.syncManager.queue.writeTo(writer);
               writer.commit();
               persisted = true;
            } finally {
               writer.close();
               if(persisted) {
                  // The in-memory queue is cleared only after its contents were committed to
                  // storage; on failure it keeps them.
                  this.syncManager.queue.clear();
                  if(mode != 0) {
                     this.overflowed = wasOverflowed;
                  }
               } else {
                  this.overflowed = wasOverflowed;
               }
               // Finally set from the manager's count, whatever the outcome above.
               this.pendingCount = this.syncManager.countPendingEvents();
            }
         }
      } finally {
         StrictMode.setThreadPolicy(policy);
      }
   }

   private AbstractBuilder<?, ?> buildTimingEvent(List<JSONObject> events, HttpURLConnection connection) {
      this.syncManager.config.getManager().checkThread();
      long firstSequence = -1L;
      long lastSequence = -1L;

      try {
         // The uploaded list's first and last entries give the range of sequence numbers; both
         // stay -1 if either cannot be read.
         firstSequence = EventRecord.readSequenceNumber(events.get(0));
         lastSequence = EventRecord.readSequenceNumber(events.get(events.size() - 1));
      } catch (JSONException e) {
         Logger.error(SyncManager.tag, STRINGS[5], e);
      }

      // Stays -1 when the header is missing or cannot be parsed.
      long serverTime = -1L;
      String dateHeader = connection.getHeaderField(STRINGS[3]);
      if(dateHeader != null) {
         try {
            SimpleDateFormat format = new SimpleDateFormat(STRINGS[2]);
            serverTime = format.parse(dateHeader).getTime();
         } catch (ParseException e) {
            Logger.warn(SyncManager.tag, STRINGS[1] + dateHeader, e);
            if(BuildFlags.mode != 0) {
               Logger.verbose(SyncManager.tag, STRINGS[4]);
            }
         }
      } else {
         Logger.verbose(SyncManager.tag, STRINGS[4]);
      }

      TimingBuilder timingBuilder = TimingEvent.builder();
      SyncManager.prepareRequest(this.syncManager, timingBuilder);
      SyncManager.fillDefaults(this.syncManager, timingBuilder);
      return timingBuilder.setStartTime(serverTime).setEndTime(firstSequence).setDuration(lastSequence);
   }

   @Override
   public void synchronize() {
      this.syncManager.worker.submit(new SynchronizeTask(this));
   }

   @Override
   public void releaseBuffered(Set<SourceType> sources) {
      this.syncManager.worker.submit(new ReleaseBufferedTask(this, sources));
   }

   private void flushBuffered(Set<SourceType> sources) {
      int mode = BuildFlags.mode;
      // Calls made while not buffering do nothing, and the queue is not asked to upload.
      if(!this.buffering) {
         return;
      }
      // Buffering is switched off before the loop, so events enqueued afterwards are committed
      // directly.
      this.buffering = false;
      for(AbstractBuilder<?, ?> event : this.bufferedEvents) {
         SourceType category = event.getCategory();
         // A builder with no category is always kept; one whose category is not in sources is
         // skipped and then dropped by the clear below.
         if(category != null && !sources.contains(category) && mode == 0) {
            continue;
         }

         // Sequence numbers are assigned here, in buffer order, not when the event was first
         // enqueued.
         this.commit(event);
         if(mode != 0) {
            break;
         }
      }

      this.bufferedEvents.clear();
      this.syncManager.queue.scheduleUpload();
   }

   private void waitForHandler() {
      if(!SyncManager.enabled) {
         return;
      }
      // The looper thread and its handler are created once, on first use, and reused afterwards.
      if(this.handler == null) {
         LooperThread thread = LooperThread.create();
         this.handler = new Handler(thread.getLooper());
      }
      CountDownLatch latch = new CountDownLatch(1);
      // Handler messages run in posting order, so the latch is reached only after tasks posted
      // earlier to this looper.
      this.handler.post(new HandlerBarrierTask(this, latch));
      try {
         // Blocks the caller until the latch reaches zero.
         latch.await();
      } catch (InterruptedException e) {
         // an interrupt simply ends the wait
      }
   }

   /**
    * Static helpers from here on give the task classes access to private state and methods.
    */
   static void waitForHandler(EventUploader uploader) {
      uploader.waitForHandler();
   }

   static AtomicReference pauseLatchOf(EventUploader uploader) {
      return uploader.pauseLatch;
   }

   static void applyIdentifier(EventUploader uploader, String id) {
      uploader.applyIdentifier(id);
   }

   static void processEvent(EventUploader uploader, AbstractBuilder builder, SyncMode mode) {
      uploader.processEvent(builder, mode);
   }

   static void loadSnapshot(EventUploader uploader) {
      uploader.loadSnapshot();
   }

   static boolean setBuffering(EventUploader uploader, boolean buffering) {
      uploader.buffering = buffering;
      // Returns the value it set.
      return buffering;
   }

   static void flushBuffered(EventUploader uploader, Set sources) {
      uploader.flushBuffered(sources);
   }

   static SyncCallback callbackOf(EventUploader uploader) {
      return uploader.callback;
   }

   static {
      // Eight entries, looked up by fixed index throughout the class.
      String[] values = new String[]{"", "", "", "", "", "", "", ""};
      for(int index = 0; index < values.length; index++) {
         char[] chars = values[index].toCharArray();
         int position = 0;
         // each character is XORed with a key picked by its position
         while(position < chars.length) {
            int key;
            switch(position % 5) {
               case 0:
                  key = 50;
                  break;
               case 1:
                  key = 54;
                  break;
               case 2:
                  key = 96;
                  break;
               case 3:
                  key = 59;
                  break;
               default:
                  key = 120;
                  break;
            }
            chars[position] = (char)(chars[position] ^ key);
            position++;
         }
         // Decoded entries are interned once at class load.
         values[index] = new String(chars).intern();
      }
      STRINGS = values;
   }
}
