/*
 * An ObjectBase whose JSON form is a single fixed key and value taken from its string table. Every
 * instance therefore serializes identically, which lets ObjectBase.fromJson recognize one by
 * comparing strings.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonObject extends ObjectBase
{
    // Obfuscated string table, decoded once on class load
    private static final String[] strings = { decode(""), decode("") };

    @Override
    public JSONObject toJson() throws JSONException {
        final JSONObject jObject = new JSONObject();
        // Table entry 1 is the key and entry 0 is the value.
        jObject.put(strings[1], strings[0]);
        return jObject;
    }

    // Undoes the XOR string obfuscation with a five-step key
    private static String decode(final String s) {
        final char[] chars = s.toCharArray();
        // Each char at position i is XORed with the key in slot i % 5; for example, index 6 uses
        // the same key as index 1.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 58; break;
                case 1: key = 25; break;
                case 2: key = 118; break;
                case 3: key = 69; break;
                default: key = 41; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal results share one String instance.
        return new String(chars).intern();
    }
}
