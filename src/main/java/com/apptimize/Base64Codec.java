/*
 * Builds a static alphabet and a 128-entry reverse table once, in the static initializer;
 * encodeBlock packs up to three bytes into a 24-bit integer and emits four 6-bit characters, and
 * decodeBlock reverses this. The options arguments are accepted but never read.
 */
package com.apptimize;

/**
 * Base64 blocks for {@link Base64OutputStream}: three bytes to four characters of the standard alphabet with '='
 * padding, and back.
 */
class Base64Codec {
    /**
     * All three markers are negative, so they never collide with alphabet values, which run from 0
     * to 63; decodeBlock treats any negative entry as the end of the data.
     */
    static final byte WHITE_SPACE = -5;
    static final byte PADDING = -1;
    static final byte INVALID = -9;

    private static final byte[] ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes();

    private static final byte[] DECODE_TABLE = new byte[128];

    static {
        // Filling with INVALID first means every character not set below, such as '-' or '.',
        // reads as invalid.
        java.util.Arrays.fill(DECODE_TABLE, INVALID);
        for (int i = 0; i < ALPHABET.length; i++) {
            // The index is the character's byte value, so 'A' (65) maps to 0 and '/' (47) maps to
            // 63.
            DECODE_TABLE[ALPHABET[i]] = (byte) i;
        }
        DECODE_TABLE[' '] = WHITE_SPACE;
        DECODE_TABLE['\t'] = WHITE_SPACE;
        DECODE_TABLE['\n'] = WHITE_SPACE;
        DECODE_TABLE['\r'] = WHITE_SPACE;
        DECODE_TABLE['='] = PADDING;
    }

    /** Character → value (0-63), {@link #PADDING}, {@link #WHITE_SPACE} or {@link #INVALID}, for characters below 128. */
    static byte[] getDecodeTable(int options) {
        return DECODE_TABLE;
    }

    /** Encodes the first numBytes (1-3) of source into the four bytes of out, and returns out. */
    static byte[] encodeBlock(byte[] out, byte[] source, int numBytes, int options) {
        // Worked example: "Man" is bytes 77, 97, 110, which form 0x4D616E; splitting that into
        // 6-bit groups gives 19, 22, 5, 46, which encode as "TWFu". Missing bytes contribute
        // zeros.
        int bits = (source[0] & 0xff) << 16
                | (numBytes > 1 ? (source[1] & 0xff) << 8 : 0)
                | (numBytes > 2 ? source[2] & 0xff : 0);
        out[0] = ALPHABET[(bits >>> 18) & 0x3f];
        out[1] = ALPHABET[(bits >>> 12) & 0x3f];
        // With one byte, 'M' gives 0x4D0000, whose first two groups 19 and 16 encode as "TQ",
        // followed by "==".
        out[2] = numBytes > 1 ? ALPHABET[(bits >>> 6) & 0x3f] : (byte) '=';
        out[3] = numBytes > 2 ? ALPHABET[bits & 0x3f] : (byte) '=';
        return out;
    }

    /** Decodes four characters at source[srcOffset] into destination; returns the number of bytes written (1-3). */
    static int decodeBlock(byte[] source, int srcOffset, byte[] destination, int destOffset, int options) {
        int bits = 0;
        int count = 0;
        for (int i = 0; i < 4; i++) {
            // Masking with 0x7f folds any byte into 0-127, so the lookup never runs past the
            // table.
            byte value = DECODE_TABLE[source[srcOffset + i] & 0x7f];
            // The first padding, whitespace or invalid character ends the block, and the bits
            // after it stay zero.
            if (value < 0) {
                break;
            }
            bits |= value << (18 - 6 * i);
            count++;
        }
        // n valid characters carry n-1 whole bytes (4 give 3, 3 give 2, 2 give 1), and max keeps
        // at least one; for example, "TQ==" gives count 2 and one byte, 0x4D.
        int length = Math.max(count - 1, 1);
        for (int i = 0; i < length; i++) {
            // Shifts of 16, 8 and 0 take the high, middle and low byte of the 24-bit group, and
            // the cast drops anything above.
            destination[destOffset + i] = (byte) (bits >>> (16 - 8 * i));
        }
        return length;
    }
}
