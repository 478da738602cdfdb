/*
 * Abstract contract for sending Android Messages through a Messenger, checking thread ids,
 * reporting lazily supplied long metrics and logging formatted messages.
 */
package com.apptimize;

import android.os.Message;
import android.os.Messenger;

public abstract class MessengerBridge {
    abstract Messenger getMessenger();

    abstract boolean acceptsThread(long threadId);

    abstract void sendMessage(Message message, boolean requiresSelf);

    abstract void send(Message message);

    abstract void reportMetric(String key, Supplier<Long> value);

    abstract void log(final String format, final String message, final Object... params);
}
