/*
 * Keeps a bounded backlog behind one lock: add drops the oldest item once the count passes the
 * capacity, and takeAll empties the backlog.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Holds the last items given to it, up to a number, until they are taken out.
 */
class RecentItems<E> {
    private final int capacity;
    private final LinkedList<E> items = new LinkedList<E>();

    RecentItems(int capacity) {
        this.capacity = capacity;
    }

    synchronized void add(E item) {
        items.add(item);
        // With capacity 3, adding a fourth item removes the first, leaving items 2, 3 and 4.
        if (items.size() > capacity) {
            items.removeFirst();
        }
    }

    /** Takes all items out, oldest first. */
    synchronized Iterable<E> takeAll() {
        // Copied before clearing, so the caller keeps its items after the list is reused.
        List<E> taken = new ArrayList<E>(items);
        items.clear();
        return taken;
    }
}
