/*
 * Orders threads by their ThreadDumper.threadHeader value and breaks ties by thread id, so threads
 * with equal headers keep a fixed order.
 */
package com.apptimize;

import java.util.Comparator;

class ThreadIdComparator implements Comparator<Thread> {
    @Override
    public int compare(Thread left, Thread right) {
        int order = ThreadDumper.threadHeader(left).compareTo(ThreadDumper.threadHeader(right));
        return order != 0 ? order : Long.compare(left.getId(), right.getId());
    }
}
