package com.apptimize;

import java.io.IOException;
import java.io.OutputStream;

class FrameWriteRunnable extends LabeledRunnable {
    final SocketConnection socketConnection;
    final byte[] frame;
    FrameWriteRunnable(SocketConnection param1, byte[] param2) { 
        super();
        this.socketConnection = param1;
        this.frame = param2;
     }
    public void run() { 
        try {
            synchronized (socketConnection.lock) {
                OutputStream outputStream;
                if (socketConnection.socket == null) {
                    return;
                }
                outputStream = socketConnection.socket.getOutputStream();
                outputStream.write(frame);
                outputStream.flush();
            }
        }
        catch (IOException e) {
            socketConnection.errorListener.onError(e);
            return;
        }
        catch (RuntimeException e) {
            socketConnection.errorListener.onError(e);
        }
     }
 }
