/*
 * When run, gets the ClipboardManager system service from the stored context and sets the stored
 * ClipData as the primary clip, replacing whatever the clipboard held.
 */
package com.apptimize;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Puts a clip on the clipboard.
 */
class ClipCopyRunnable implements Runnable {
    final Context context;
    final ClipData clipData;
    final String name;

    ClipCopyRunnable(Context context, ClipData clipData, String name) {
        this.context = context;
        this.clipData = clipData;
        this.name = name;
    }

    @Override
    public void run() {
        ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(clipData);
    }
}
