/*
 * Immutable result of a thread dump: header text and body text, each paired with its own count,
 * all set once at construction.
 */
package com.apptimize;

/**
 * A dump of the app's threads: the watched threads first, then the others.
 */
class ThreadDumpResult {
    final String header;
    final int headerCount;
    final String body;
    final int bodyCount;

    ThreadDumpResult(String header, int headerCount, String body, int bodyCount) {
        this.header = header;
        this.headerCount = headerCount;
        this.body = body;
        this.bodyCount = bodyCount;
    }
}
