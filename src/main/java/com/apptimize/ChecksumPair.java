/*
 * Immutable pair of longs, both set once in the constructor: the checksum carried by the incoming
 * call and the local one.
 */
package com.apptimize;

/**
 * The checksums of a call that arrived and of the methods bound here.
 */
class ChecksumPair {
    final long msgChecksum;
    final long myChecksum;

    ChecksumPair(long msgChecksum, long myChecksum) {
        this.msgChecksum = msgChecksum;
        this.myChecksum = myChecksum;
    }
}
