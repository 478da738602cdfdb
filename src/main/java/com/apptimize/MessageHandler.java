/*
 * A Handler on a supplied Looper that passes each message to a MessageTask run through
 * ThreadUtil.runSafely under the pipeline's tag. When the global debug switch or the pipeline's
 * debugLogging flag is on, it first logs msg.what and msg.arg1. A static helper lets outside code
 * reach the base Handler's own handleMessage, which a plain call on the instance would not.
 */
package com.apptimize;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class MessageHandler extends Handler {

    private static final String[] messages = { decode(""), decode("") };

    final EventPipeline pipeline;

    MessageHandler(EventPipeline pipeline, Looper looper) {
        // Binding to the given looper makes handleMessage run on that looper's thread.
        super(looper);
        this.pipeline = pipeline;
    }

    @Override
    public void handleMessage(Message msg) {
        if (DebugSwitches.debug || pipeline.debugLogging) {
            // The two stored strings surround msg.what and msg.arg1 in the log line.
            Logger.verbose(EventPipeline.TAG, messages[0] + msg.what + messages[1] + msg.arg1);
        }

        ThreadUtil.runSafely(EventPipeline.TAG, new MessageTask(this, msg));
    }

    // Runs the default Handler message handling for the given handler
    static void handleByDefault(MessageHandler handler, Message message) {
        // A call to handler.handleMessage from outside would re-enter the override above, so this
        // route goes through a private method that can use super.
        handler.superHandleMessage(message);
    }

    private void superHandleMessage(Message message) {
        super.handleMessage(message);
    }

    // Decodes an obfuscated string constant
    private static String decode(String encoded) {
        // Each char is XORed with a key picked by its index mod 5, cycling through five values.
        // The result is interned.
        char[] chars = encoded.toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 44;
                    break;
                case 1:
                    key = 62;
                    break;
                case 2:
                    key = 66;
                    break;
                case 3:
                    key = 74;
                    break;
                default:
                    key = 104;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars).intern();
    }

}
