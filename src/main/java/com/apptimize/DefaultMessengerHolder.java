/*
 * A MessengerBridge without a messenger: getMessenger returns null, acceptsThread refuses every
 * thread id, and sending, metric reporting and logging do nothing, so messages given to it are
 * dropped.
 */
package com.apptimize;

import android.os.Message;
import android.os.Messenger;

/**
 * The messenger side before the start, and in processes other than the service's: there is no messenger.
 */
class DefaultMessengerHolder extends MessengerBridge {
    @Override
    Messenger getMessenger() {
        return null;
    }

    @Override
    boolean acceptsThread(long threadId) {
        return false;
    }

    @Override
    void sendMessage(Message message, boolean requiresSelf) {
    }

    @Override
    void send(Message message) {
    }

    @Override
    void reportMetric(String key, Supplier<Long> value) {
    }

    @Override
    void log(String format, String message, Object... params) {
    }
}
