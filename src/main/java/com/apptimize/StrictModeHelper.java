/*
 * Supplies a StrictMode thread policy that only permits unbuffered I/O. The NewApi suppression
 * covers permitUnbufferedIo needing a newer API level.
 */
package com.apptimize;

import android.annotation.SuppressLint;
import android.os.StrictMode;

class StrictModeHelper {
    @SuppressLint("NewApi")
    public static StrictMode.ThreadPolicy permissiveThreadPolicy() {
        // Thread policy that permits unbuffered I/O
        return new StrictMode.ThreadPolicy.Builder().permitUnbufferedIo().build();
    }
}
