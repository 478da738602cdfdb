package com.apptimize;

import android.app.Application;
import android.content.Context;
import android.os.Message;
import android.os.Messenger;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public class ApptimizeManager {
    private static final String TAG = ApptimizeManager.class.getSimpleName();

    private static final String[] STRINGS = {
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode("")
    };

    // when set, a task that was run directly is also posted to the executor
    public static boolean forceSync = false;

    private FileGuard fileLock = new NoOpFileGuard();
    private BaseSession dispatcher;
    private MessengerBridge messengerHolder;
    private Context context;
    private final EventTracker reporter;

    private final Map<String, ActionHandler> handlers = new ConcurrentHashMap<String, ActionHandler>();

    private boolean initialized = false;

    private boolean workersStarted = false;
    private boolean bound = false;

    ExecutorService executor = null;

    AtomicLong workerThreadId = new AtomicLong();
    private boolean isServiceProcess = false;
    private boolean serviceChecked = false;

    private int processId = android.os.Process.myPid();

    /**
     * Decodes an entry of the string table.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 56;
                    break;
                case 1:
                    key = 100;
                    break;
                case 2:
                    key = 38;
                    break;
                case 3:
                    key = 48;
                    break;
                default:
                    key = 109;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        return new String(chars).intern();
    }

    public ApptimizeManager(EventTracker reporter) {
        this.reporter = reporter;
        dispatcher = new SessionAdapter(this);
        messengerHolder = new DefaultMessengerHolder();
    }

    public void registerHandler(String actionName, ActionHandler handler) {
        handlers.put(actionName, handler);
        dispatcher.onPause();
    }

    public void start(Context context) {
        if (!(context instanceof Application)) {
            throw new IllegalArgumentException(STRINGS[6]);
        }

        this.context = context;
        fileLock = new FileLockWriter(context, STRINGS[4]);

        initialized = true;
        executor = Executors.newSingleThreadExecutor();

        // only the service process gets an event pipeline
        messengerHolder =
                isInServiceProcess() ? new EventPipeline(this, context, reporter, getProcessId(), bound) : null;
        dispatcher = new ServiceScheduler(this, context, reporter, getProcessId(), EventPipeline.current());
        dispatcher.onStart();

        Logger.info(TAG, STRINGS[5]);
    }

    /**
     * Return the messenger that should be used to communicate with the Apptimize
     * {@link com.apptimize.ApptimizeService}
     *
     * @return - the messenger instance, or null when not initialized or outside the service process
     */
    public Messenger getMessenger() {
        Messenger rc = null;
        if (initialized && messengerHolder != null) {
            rc = messengerHolder.getMessenger();
        }
        return rc;
    }

    /**
     * Checks initialization status
     *
     * @return True when initialized, false otherwise
     */
    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Returns true if the current process is the Apptimize service process. If
     * the SDK is not yet initialized, we also return true.
     */
    public boolean isInServiceProcess() {
        // if the SDK has not yet been initialized, assume the service process
        if (!initialized) {
            return true;
        }

        if (!serviceChecked) {
            // the result is cached, so it is only determined once
            isServiceProcess = DeviceUtils.getServiceProcessName(context, ApptimizeService.class.getName())
                                          .equals(DeviceUtils.getCurrentProcessName(context));
            serviceChecked = true;

            Logger.info(TAG, STRINGS[0] + DeviceUtils.getServiceProcessName(context,
                                        ApptimizeService.class.getName()));
            Logger.info(TAG, STRINGS[1] + DeviceUtils.getCurrentProcessName(context));
        }
        return isServiceProcess;
    }

    /**
     * return the process id of this process
     */
    private int getProcessId() {
        return processId;
    }

    public boolean isBound() {
        return bound;
    }

    public boolean ensureServiceProcess() {
        if (!isInServiceProcess()) {
            Logger.error(TAG, STRINGS[2], new Exception());
            reporter.recordError(EventType.WRONG_PROCESS, new Exception());
            return false;
        }

        return true;
    }

    public void runGuarded(LabeledRunnable task) {
        try {
            fileLock.acquire();
            try {
                task.run();
            } finally {
                fileLock.release();
            }
        } catch (IOException ex) {
            Logger.error(TAG, STRINGS[7], ex);
            reporter.recordError(EventType.IO_FAILURE, ex);
        }
    }

    public void enqueueEvent(String name, String action, Supplier<Long> version, Object[] args) {
        dispatcher.sendEvent(name, action, version, args);
    }

    public void sendEvent(String name, String action, Supplier<Long> version, Object[] args) {
        dispatcher.onEvent(name, action, version, args);
    }

    /**
     * Send an event with string name and optional parameters
     *
     * @param data message data
     */
    public void logEvent(String name, String key, Object... data) {
        if (isInServiceProcess()) {
            messengerHolder.log(name, key, data);
        }
    }

    /**
     * Hands the key and value to the messenger when in the service process
     */
    public void reportMetric(String key, Supplier<Long> value) {
        if (!initialized) {
            return;
        }

        if (ensureServiceProcess()) {
            messengerHolder.reportMetric(key, value);
        }
    }

    /**
     * Register a listener with the dispatcher
     */
    public void registerCallback(EventListener listener) {
        dispatcher.setListener(listener);
    }

    /**
     * Called by host on application pause.
     */
    public void pause() {
        Logger.info(TAG, STRINGS[8]);
        dispatcher.flush();
    }

    /**
     * Called by host on application resume.
     */
    public void resume() {
        Logger.info(TAG, STRINGS[3]);
        dispatcher.onResume();
    }

    public int getRetryCount() {
        return dispatcher.getRetryCount();
    }

    public void startWorkers() {
        // only start the workers once
        if (!workersStarted) {
            workersStarted = true;
            dispatcher.onResume();
        }
    }

    /**
     * Send message to given recipient
     */
    void dispatchMessage(final Message message) {
        if (initialized) {
            if (ensureServiceProcess()) {
                messengerHolder.send(message);
            }
        }
    }

    /**
     * Send message and run callback for response from given recipient
     */
    void sendMessage(final Message message) {
        if (initialized) {
            if (ensureServiceProcess()) {
                messengerHolder.sendMessage(message, true);
            }
        }
    }

    /**
     * Get callback for given name
     */
    ActionHandler getHandler(String name) {
        return handlers.get(name);
    }

    /**
     * Runs the {@link LabeledRunnable} directly when possible, otherwise posts it to the executor
     *
     * @param task - task to run
     */
    void runOnWorkerThread(LabeledRunnable task) {
        final long threadId = Thread.currentThread().getId();
        // run right away when not initialized, on the tracked thread, or when the
        // messenger or the dispatcher accepts the current thread
        if (!initialized
                || threadId == workerThreadId.get()
                || (messengerHolder != null && messengerHolder.acceptsThread(threadId))
                || dispatcher.isReady(threadId)) {
            task.run();
            if (forceSync) {
                postToExecutor(task);
            }
            return;
        }

        postToExecutor(task);
    }


    /**
     * Runs the task like {@link #runOnWorkerThread(LabeledRunnable)} and waits until it has run.
     */
    public void runAndWait(final Runnable task) {
        final CountDownLatch done = new CountDownLatch(1);
        runOnWorkerThread(new LabeledRunnable() {
            public void run() {
                try {
                    task.run();
                } finally {
                    done.countDown();
                }
            }
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Logs when SDK work runs on a thread other than the SDK's worker.
     */
    public void checkThread() {
        if (initialized && Thread.currentThread().getId() != workerThreadId.get()) {
            Logger.debug(TAG, Thread.currentThread().getName());
        }
    }

    /**
     * Whether this process holds the SDK's state: the service process.
     */
    public boolean isMainProcess() {
        return isInServiceProcess();
    }

    /**
     * Whether the SDK has been started.
     */
    public boolean isEnabled() {
        return initialized;
    }

    public void postToExecutor(final LabeledRunnable task) {
        if (!initialized) return;
        final long threadId = Thread.currentThread().getId();
        // if this is the tracked thread, run it then return right away
        if (threadId == workerThreadId.get()) {
            task.run();
            if (!forceSync) {
                return;
            }
        }
        executor.submit(new ThreadIdRunnable(this, task));
    }

}
