package com.apptimize;

import android.os.Message;
import android.os.Messenger;

public abstract class MessengerBridge {
    abstract Messenger getMessenger();

    abstract boolean waitFor(long timeout);

    abstract void sendMessage(Message m, boolean requiresSelf);

    abstract void send(Message m);

    abstract void fetchLong(String apiKey, Supplier<Long> fallback);

    abstract void log(final String format, final String message, final Object... params);
}
