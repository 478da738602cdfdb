/*
 * Looks for a marker file in app storage. If the file exists, it turns the file into a MarkerFile
 * holding the file's last-modified date and text, publishes that through the shared
 * AtomicReference, and deletes the file. With reset set, it then creates a new empty file of the
 * same name. StrictMode is relaxed for disk access for the whole run, and the previous thread
 * policy is restored in the finally block even if reading fails.
 */
package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

class FileFlagReadRunnable extends LabeledRunnable {
    final Context context;
    final String filename;
    /**
     * Shared with the caller; it is left untouched when no file exists, so whatever value it held
     * before survives.
     */
    final AtomicReference<MarkerFile> marker;
    final boolean reset;
    private static final String[] fileLogMessages;

    static {
        // Decode the string constants with a rotating XOR key.
        String[] messages = new String[2];
        String[] encoded = {"", ""};
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int i = 0;
            while (i < chars.length) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 118;
                        break;
                    case 1:
                        key = 104;
                        break;
                    case 2:
                        key = 124;
                        break;
                    case 3:
                        key = 99;
                        break;
                    default:
                        key = 96;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
                i++;
            }
            messages[index] = new String(chars).intern();
        }
        fileLogMessages = messages;
    }
    FileFlagReadRunnable(Context context, String filename, AtomicReference<MarkerFile> marker, boolean reset) {
        super();
        this.context = context;
        this.filename = filename;
        this.marker = marker;
        this.reset = reset;
     }
    public void run() {
        // allowThreadDiskWrites also permits disk reads, and it returns the old policy so the
        // finally block can put it back.
        StrictMode.ThreadPolicy prev = StrictMode.allowThreadDiskWrites();

        try {
            File file = DiskStorage.getFile(context, filename);
            if (file.exists()) {
                String text = DeviceIdentifier.readFile(file);
                marker.set(new MarkerFile(DeviceUtils.toDate(Long.valueOf(file.lastModified())), text));
                // The file is deleted after reading, so a later run without reset finds no file
                // and leaves the marker as it is.
                file.delete();
                Logger.debug(DiskStorage.TAG, fileLogMessages[1] + file.getAbsolutePath());
            }
            if (reset) {
                try {
                    // createNewFile returns false without error if the file already exists; any
                    // exception it throws is swallowed, so a failed recreate still lets the run
                    // finish.
                    file.createNewFile();
                    Logger.debug(DiskStorage.TAG, fileLogMessages[0] + file.getAbsolutePath());
                }
                catch (Exception e) {
                }
            }
            return;
        }
        finally {
            StrictMode.setThreadPolicy(prev);
        }
    }
}
