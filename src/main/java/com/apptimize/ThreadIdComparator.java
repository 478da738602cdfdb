package com.apptimize;

import java.util.Comparator;

class ThreadIdComparator implements Comparator<Thread> {
    @Override
    public int compare(Thread left, Thread right) {
        return ThreadDumper.threadHeader(left).compareTo(ThreadDumper.threadHeader(right));
    }
}
