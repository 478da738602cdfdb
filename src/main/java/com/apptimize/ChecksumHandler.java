package com.apptimize;

/**
 * The checksums of a call that arrived and of the methods bound here.
 */
class ChecksumHandler {
    final long msgChecksum;
    final long myChecksum;

    ChecksumHandler(long msgChecksum, long myChecksum) {
        this.msgChecksum = msgChecksum;
        this.myChecksum = myChecksum;
    }
}
