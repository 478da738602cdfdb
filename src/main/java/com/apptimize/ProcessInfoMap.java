/*
 * A map of process details built at construction: one constant entry, the process name and the two
 * checksums from the given pair. The keys are strings from a table decoded when the class loads.
 */
package com.apptimize;

import java.util.HashMap;

class ProcessInfoMap extends HashMap<String, Object> {

    private static final String[] keys = {
            decode(""), decode(""), decode(""), decode(""), decode("")
    };
    final ChecksumPair checksums;
    final String processName;

    ProcessInfoMap(ChecksumPair checksums, final String processName) {


        this.checksums = checksums;
        this.processName = processName;

        // Entries stay mutable afterwards, since this is a plain HashMap.
        put(keys[1], keys[2]);
        put(keys[0], this.processName);

        // A null checksums argument throws NullPointerException here.
        put(keys[4], this.checksums.msgChecksum);
        put(keys[3], this.checksums.myChecksum);

    }

    /**
     * Reverses the XOR encoding applied to the string constants of this class.
     */
    private static String decode(String encoded) {
        final char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key follows the same five-step cycle, so position 6 uses 6 % 5 = 1 and key 8.
            switch (i % 5) {
                case 0:
                    key = 97;
                    break;
                case 1:
                    key = 8;
                    break;
                case 2:
                    key = 20;
                    break;
                case 3:
                    key = 19;
                    break;
                default:
                    key = 82;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
