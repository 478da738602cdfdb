/*
 * Routes named calls toward the service process. Each call becomes a Message whose Bundle carries
 * the name, the action, the args and the checksum of the local handler for that name. With a
 * pipeline, this object is the service-process side: it links itself to the pipeline, sends
 * messages into it and runs arriving ones through receive. Without a pipeline, onStart binds
 * ApptimizeService. Messages made before the connection arrives wait in pending and go out in
 * order once onServiceConnected gets the binder.
 */
package com.apptimize;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the calls bound by name to the service process: straight to its pipeline when this is that process,
 * otherwise as messages to the messenger of the bound {@link ApptimizeService}.
 */
class ServiceScheduler extends BaseSession implements ServiceConnection {
    static final String TAG = ServiceScheduler.class.getSimpleName();
    static final int CALL = 1;
    private static final String NAME = "name";
    private static final String ACTION = "action";
    private static final String ARGS = "args";
    private static final String CHECKSUM = "checksum";

    private final ApptimizeManager manager;
    private final Context context;
    private final EventTracker reporter;
    private final int processId;
    private final EventPipeline pipeline;
    /**
     * Messages waiting for the bound service; it is filled only when there is no pipeline and no
     * connection yet, and emptied in onServiceConnected.
     */
    private final List<Message> pending = new ArrayList<Message>();
    /**
     * Set from the binder on connection and reset to null on disconnection; it is read and written
     * only inside synchronized methods.
     */
    private Messenger service;
    private EventListener listener;
    /**
     * Counts failed sends to the service; a failed message is not queued again, it is only counted
     * and reported.
     */
    private int retries = 0;

    ServiceScheduler(ApptimizeManager manager, Context context, EventTracker reporter, int processId, EventPipeline pipeline) {
        this.manager = manager;
        this.context = context;
        this.reporter = reporter;
        this.processId = processId;
        this.pipeline = pipeline;
        // Links the pipeline back to this scheduler.
        if (pipeline != null) {
            pipeline.scheduler = this;
        }
    }

    @Override
    void onStart() {
        // Binding happens only in a process without a pipeline; with one, messages go into the
        // pipeline directly and no connection is needed.
        if (pipeline == null) {
            context.bindService(new Intent(context, ApptimizeService.class), this, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    void sendEvent(String name, String action, Supplier<Long> version, Object[] args) {
        // The version supplier is ignored; only the name, the action and the args travel.
        deliver(message(name, action, args));
    }

    @Override
    void onEvent(String name, String action, Supplier<Long> version, Object[] args) {
        // On a thread the pipeline accepts, the call runs at once through receive instead of going
        // round through deliver.
        if (isReady(Thread.currentThread().getId())) {
            receive(message(name, action, args));
        } else {
            deliver(message(name, action, args));
        }
    }

    private Message message(String name, String action, Object[] args) {
        Bundle data = new Bundle();
        data.putString(NAME, name);
        data.putString(ACTION, action);
        data.putSerializable(ARGS, args);
        ActionHandler handler = manager.getHandler(name);
        // The sender's handler checksum travels with the call, with 0 for no handler, and receive
        // compares it with its own.
        data.putLong(CHECKSUM, handler == null ? 0 : handler.checksum());
        // what=CALL marks the message as a call, and arg1 carries processId to tell which process
        // made it.
        Message message = Message.obtain(null, CALL, processId, 0);
        message.setData(data);
        return message;
    }

    private synchronized void deliver(Message message) {
        // There are three routes: into the local pipeline, into pending while unbound, or to the
        // service's messenger.
        if (pipeline != null) {
            pipeline.send(message);
        } else if (service == null) {
            pending.add(message);
        } else {
            try {
                service.send(message);
            } catch (RemoteException e) {
                retries++;
                reporter.recordError(EventType.IO_FAILURE, e);
            }
        }
    }

    /**
     * Runs a call that arrived in the service process, unless it was bound to other methods there.
     */
    void receive(Message message) {
        Bundle data = message.getData();
        String name = data.getString(NAME);
        String action = data.getString(ACTION);
        Object[] args = (Object[]) data.getSerializable(ARGS);
        ActionHandler handler = manager.getHandler(name);
        long myChecksum = handler == null ? 0 : handler.checksum();
        // A call runs only if this side has a handler and both checksums are equal. Otherwise it
        // is recorded as CHECKSUM_MISMATCH and dropped. Example: sent checksum 42 and local
        // checksum 43 give an event carrying both values and no call.
        if (handler == null || myChecksum != data.getLong(CHECKSUM)) {
            reporter.recordEvent(EventType.CHECKSUM_MISMATCH,
                    new ProviderActionMap(this, name, action, args, data.getLong(CHECKSUM), myChecksum));
            return;
        }
        handler.send(action, args);
    }

    @Override
    public synchronized void onServiceConnected(ComponentName name, IBinder binder) {
        service = new Messenger(binder);
        // Copies and clears pending first, so each waiting message is delivered once, in queued
        // order, now that service is set.
        List<Message> waiting = new ArrayList<Message>(pending);
        pending.clear();
        for (Message message : waiting) {
            deliver(message);
        }
    }

    @Override
    public synchronized void onServiceDisconnected(ComponentName name) {
        // Without a pipeline, calls made after this go into pending again until the next
        // connection.
        service = null;
    }

    @Override
    boolean isReady(long threadId) {
        return pipeline != null && pipeline.acceptsThread(threadId);
    }

    @Override
    int getRetryCount() {
        return retries;
    }

    @Override
    void setListener(EventListener listener) {
        this.listener = listener;
    }

    @Override
    void flush() {
        // Flushing does nothing until a listener has been set.
        if (listener != null) {
            listener.onFlush();
        }
    }

    @Override
    void onPause() {
    }

    @Override
    void onResume() {
    }

    @Override
    void onStop() {
    }
}
