/*
 * Event parameter map carrying a thread trace. It keeps the trace in a field and also stores it
 * under a fixed key, next to one fixed key-value pair.
 */
package com.apptimize;

import java.util.HashMap;

/**
 * Event parameters carrying a thread trace.
 */
class TraceParams extends HashMap<String, Object> {
    final String trace;

    TraceParams(String trace) {
        this.trace = trace;
        // The fixed pair is put first, then the trace under its own key; later puts with those
        // keys would overwrite them.
        put(messages[1], messages[2]);
        put(messages[0], this.trace);
    }

    /**
     * Keys and value are built at class load by XORing each character with a key chosen by its
     * position, then interned.
     */
    private static final String[] messages;
    static {
        String[] target = new String[3];
        String[] sources = {"", "", ""};
        for (int index = 0; index < sources.length; index++) {
            char[] chars = sources[index].toCharArray();
            int counter = 0;
            while (counter < chars.length) {
                int encryptionKey;
                switch (counter % 5) {
                case 0:
                    encryptionKey = 59;
                    break;
                case 1:
                    encryptionKey = 8;
                    break;
                case 2:
                    encryptionKey = 17;
                    break;
                case 3:
                    encryptionKey = 114;
                    break;
                default:
                    encryptionKey = 103;
                    break;
                }
                chars[counter] ^= encryptionKey;
                counter++;
            }
            target[index] = new String(chars).intern();
        }
        messages = target;
    }
}
