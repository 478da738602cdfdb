/*
 * A HashMap whose constructor puts in two entries. Their keys, and the value of the first entry,
 * come from a static table built when the class loads. The value of the second entry is the
 * builder's text at that moment.
 */
package com.apptimize;

import java.util.HashMap;

class JsonMap extends HashMap<String, Object>
{
    final StringBuilder builder;
    // Obfuscated string table, decoded once on class load
    private static final String[] keys = { decode(""), decode(""), decode("") };
    
    JsonMap(final StringBuilder builder) {
        super();
        this.builder = builder;
        this.put(JsonMap.keys[2], JsonMap.keys[0]);
        // toString takes a copy of the text at this point, so later appends to the builder do not
        // change the value stored in the map.
        this.put(JsonMap.keys[1], builder.toString());
    }
    
    // Undoes the XOR string obfuscation with a five-step key
    private static String decode(final String s) {
        final char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 70; break;
                case 1: key = 79; break;
                case 2: key = 24; break;
                case 3: key = 20; break;
                default: key = 4; break;
            }
            // XOR with the same key undoes itself, so each character is flipped by the key for its
            // position modulo 5. For example, position 7 uses the key for case 2.
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
