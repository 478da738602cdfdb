/*
 * Builds a text dump of live thread stacks split into two groups. dumpThreads gathers all stack
 * traces and adds the main looper's thread if it is absent. Each thread with a non-empty stack
 * goes into the monitored group when its id is in the monitored set or one of its frames belongs
 * to a key class, and into the other group otherwise. Both groups are kept sorted by threadOrder
 * and then rendered through formatThreads, formatStack and threadHeader, using separators from the
 * strings table.
 */
package com.apptimize;

import android.os.Looper;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class ThreadDumper {
    private static Comparator<Thread> threadOrder;
    public static ThreadDumpResult dumpThreads(Set<Long> monitored, Set<String> keyClasses) {
        boolean flag = ThreadDumpFlags.debugFlag;
        // monitored must be non-null, but a null keyClasses becomes an empty set, so only thread
        // ids can then mark a thread as monitored.
        if (keyClasses == null) {
            keyClasses = new HashSet<>();
        }

        // The check covers getMainLooper returning null; in that case no thread is treated as the
        // main thread.
        Thread mainThread = (Looper.getMainLooper() != null) ? Looper.getMainLooper().getThread() : null;

        Map<Thread, StackTraceElement[]> threads = Thread.getAllStackTraces();
        if (mainThread != null && !threads.containsKey(mainThread)) {
            threads.put(mainThread, mainThread.getStackTrace());
        }

        Map<Thread, String> monitoredStacks = new TreeMap<>(threadOrder);
        Map<Thread, String> otherStacks = new TreeMap<>(threadOrder);
        // Used as an out parameter: formatStack resets it for each thread, so one thread's
        // key-class hit never carries over to the next.
        AtomicBoolean hasKeyClass = new AtomicBoolean();

        for (Map.Entry<Thread, StackTraceElement[]> entry : threads.entrySet()) {
            if (entry.getValue() != null && entry.getValue().length > 0) {
                String stack = formatStack(entry.getValue(), keyClasses, hasKeyClass);

                if (monitored.contains(entry.getKey().getId()) || hasKeyClass.get()) {
                    monitoredStacks.put(entry.getKey(), stack);

                    if (flag) {
                        otherStacks.put(entry.getKey(), stack);
                    }
                } else {
                    otherStacks.put(entry.getKey(), stack);
                }
            }
            if (flag) {
                break;
            }
        }

        // Each count is the number of threads placed in that group's map.
        return new ThreadDumpResult(
                formatThreads(monitoredStacks, mainThread), monitoredStacks.size(),
                formatThreads(otherStacks, mainThread), otherStacks.size());
    }

    private static String formatThreads(Map<Thread, String> threads, Thread mainThread) {
        boolean flag = ThreadDumpFlags.debugFlag;
        StringBuilder buffer = new StringBuilder();
        for (Map.Entry<Thread, String> entry : threads.entrySet()) {
            if (entry.getValue() != null && entry.getValue().length() > 0) {
                // The main thread is recognised by reference identity with the Looper's thread.
                if (entry.getKey() == mainThread) {
                    buffer.append("");
                }

                buffer.append(threadHeader(entry.getKey()));
                buffer.append("");
                buffer.append(entry.getValue());
                buffer.append("");
            }
            if (flag) {
                break;
            }
        }

        return buffer.toString();
    }

    private static final String[] strings;

    static {
        String[] decoded = new String[2];
        decoded[0] = decode("");
        decoded[1] = decode("");
        strings = decoded;
        threadOrder = new ThreadIdComparator();
    }

    // Strings are stored XOR-ed with a key that repeats every five characters
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 104;
                    break;
                case 1:
                    key = 86;
                    break;
                case 2:
                    key = 44;
                    break;
                case 3:
                    key = 71;
                    break;
                default:
                    key = 15;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Frames are joined with strings[1] between them, never before the first frame. Each frame
     * visited is checked against keyClassNames by its fully qualified class name. A null or empty
     * stack returns an empty string and leaves the flag false.
     */
    private static String formatStack(StackTraceElement[] stack, Set<String> keyClassNames, AtomicBoolean hasKeyClass) {
        boolean flag = ThreadDumpFlags.debugFlag;
        hasKeyClass.set(false);
        if (stack == null || stack.length == 0) {
            return "";
        }

        StringBuilder buffer = new StringBuilder();

        for (StackTraceElement frame : stack) {
            if (buffer.length() > 0) {
                buffer.append(strings[1]);
            }

            if (keyClassNames.contains(frame.getClassName())) {
                hasKeyClass.set(true);
            }

            buffer.append(frame.toString());
            if (flag) {
                break;
            }
        }

        return buffer.toString();
    }

    /**
     * Builds the header from the strings[0] prefix, the thread name, a space and the thread's
     * Thread.State.
     */
    static String threadHeader(Thread thread) {
        return strings[0] + thread.getName() + " " + thread.getState();
    }
}
