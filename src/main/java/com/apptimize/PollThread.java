/*
 * Background thread that, once started, takes up to three dumps of the watched threads, one every
 * intervalMillis milliseconds. Each dump is joined into one trace, recorded as a THREAD_DUMP event
 * with TraceParams and also written to the info log. cancel sets a flag that is checked before and
 * after each sleep, so the loop ends at the next check. An interrupt during sleep also ends it.
 */
package com.apptimize;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicBoolean;

class PollThread extends Thread {
    private final ConfigHolder config;
    private final AtomicBoolean cancelled = new AtomicBoolean(false);
    private final int intervalMillis;
    /**
     * Null when the process has no main looper; run then exits at once without logging.
     */
    private final Handler mainHandler = Looper.getMainLooper() != null ? new Handler(Looper.getMainLooper()) : null;

    PollThread(int intervalMillis, ConfigHolder config) {
        this.intervalMillis = intervalMillis;
        this.config = config;
    }

    /**
     * Does not interrupt the thread, so a sleeping poller stops only after its current sleep ends.
     */
    public void cancel() {
        cancelled.set(true);
    }

    @Override
    public void run() {
        if (mainHandler == null) {
            // No main looper, nothing to poll.
            return;
        }

        Logger.debug(ThreadMonitor.TAG, messages[1]);
        try {
            int runs = 0;
            // runs caps the dumps at three; with intervalMillis 1000, the last dump comes about
            // three seconds after start.
            while (!cancelled.get() && runs < 3) {
                Thread.sleep(intervalMillis);
                if (cancelled.get()) {
                    break;
                }
                runs++;
                Logger.info(ThreadMonitor.TAG, intervalMillis +  messages[0]);
                ThreadDumpResult dump = ThreadDumper.dumpThreads(ThreadMonitor.watchedThreads, new ExcludedClassNames());
                String trace = dump.header + "" + dump.body;


                config.getEventTracker().recordEvent(
                        EventType.THREAD_DUMP,
                        new TraceParams(trace));
                for (String line : trace.split("")) {
                    Logger.info(ThreadMonitor.TAG, line);
                }
            }

        } catch (InterruptedException e) {
            // An interrupt ends the loop early, and the closing debug message below still logs.
            Logger.debug(ThreadMonitor.TAG, messages[3]);
        }
        Logger.debug(ThreadMonitor.TAG, messages[2]);
    }


    private static final String[] messages;
    static {
        String[] target = new String[4];
        String[] sources = {"", "", "", ""};
        for (int index = 0; index < sources.length; index++) {
            char[] chars = sources[index].toCharArray();
            int counter = 0;
            while (counter < chars.length) {
                int encryptionKey;
                switch (counter % 5) {
                case 0:
                    encryptionKey = 46;
                    break;
                case 1:
                    encryptionKey = 20;
                    break;
                case 2:
                    encryptionKey = 73;
                    break;
                case 3:
                    encryptionKey = 125;
                    break;
                default:
                    encryptionKey = 93;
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
