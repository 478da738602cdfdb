package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

/************************************************************************
 * Provides a file lock for a particular key.  Repeated acquires are
 * handled by internal counting, so only the first acquire and the last
 * release take effect.
 *
 */
public class FileLockWriter extends FileGuard {
    private FileOutputStream lockStream;
    private final File lockFile;
    private static final String lockMessage = "";
    private int lockDepth = 0;

    public FileLockWriter(Context context, String lockFilename) {
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            lockFile = new File(context.getFilesDir(), lockFilename);
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

    /**
     * acquire
     * Must be called inside a synchronized lock
     */
    @Override
    public void acquire() {
        try {
            if (lockStream != null)
            {
                ++lockDepth;   // Already locked
            }
            else
            {
                /**
                 * Allow disk writes while making the lock
                 */
                StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
                try {
                    lockStream = new FileOutputStream(lockFile);
                    try {
                        lockStream.getChannel().lock();
                        OutputStreamWriter writer = new OutputStreamWriter(lockStream);
                        writer.write(String.valueOf(android.os.Process.myPid()));
                        writer.flush();
                    } catch (IOException e) {
                        lockStream.close();
                        lockStream = null;
                        throw e;
                    }
                } finally {
                    StrictMode.setThreadPolicy(oldPolicy);
                }
            }
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * release
     * Must be called inside a synchronized lock
     */
    @Override
    public void release() {
        try {
            if (lockStream == null) {
                Logger.info(logTag, lockMessage);
            } else if (lockDepth > 0) {
                --lockDepth;
            } else {
                //Allow disk writes while unmaking the lock
                StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
                try {
                    lockStream.close();
                    lockStream = null;
                } finally {
                    StrictMode.setThreadPolicy(oldPolicy);
                }
            }
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
