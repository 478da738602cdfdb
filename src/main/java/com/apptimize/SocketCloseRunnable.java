/*
 * Closes the connection's socket if one is set and then clears the field, so later tasks such as
 * FrameWriteRunnable see no socket. A null socket makes the task a no-op. A close failure is
 * logged, with entry 1 for IOException and entry 0 for runtime exceptions, and passed to the error
 * listener. If close throws, the socket field is not cleared.
 */
package com.apptimize;

import java.io.IOException;

class SocketCloseRunnable extends LabeledRunnable {
    final SocketConnection socketConnection;
    private static final String[] closeErrorMessages;

    static {
        // Decode the string constants with a rotating XOR key.
        String[] messages = new String[2];
        String[] encoded = {"", ""};
        for (int index = 0; index < encoded.length; index++) {
            // Keys cycle by index mod 5, so index 5 wraps back to the case-0 key.
            char[] chars = encoded[index].toCharArray();
            int i = 0;
            while (i < chars.length) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 117;
                        break;
                    case 1:
                        key = 53;
                        break;
                    case 2:
                        key = 81;
                        break;
                    case 3:
                        key = 82;
                        break;
                    default:
                        key = 121;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
                i++;
            }
            messages[index] = new String(chars).intern();
        }
        closeErrorMessages = messages;
    }
    SocketCloseRunnable(SocketConnection socketConnection) { 
        super();
        this.socketConnection = socketConnection;
     }
    public void run() {
        try {
            if (this.socketConnection.socket == null) {
                return;
            }
            this.socketConnection.socket.close();
            this.socketConnection.socket = null;
        }
        catch (IOException e) {
            Logger.warn(SocketConnection.TAG, closeErrorMessages[1], e);
            this.socketConnection.errorListener.onError(e);
        }
        catch (RuntimeException e) {
            Logger.warn(SocketConnection.TAG, closeErrorMessages[0], e);
            this.socketConnection.errorListener.onError(e);
        }
    }
}
