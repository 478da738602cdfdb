/*
 * A JSONObject created with two fixed entries, whose keys come from its static string table and
 * whose values are 0 and 1.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class SafeJsonObject extends JSONObject {
    private static final String[] strings;

    // Decodes the obfuscated string table.
    static {
        String[] encoded = {"", "", ""};
        String[] decoded = new String[3];
        int[] key = {50, 16, 120, 14, 72};
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            int i = 0;
            while (i < chars.length) {
                // Each char is XORed with the key entry at its position modulo five.
                chars[i] = (char) (chars[i] ^ key[i % 5]);
                i++;
            }
            decoded[n] = new String(chars).intern();
        }
        strings = decoded;
    }

    SafeJsonObject() {
        // A JSONException during the puts is only logged, and the object keeps whatever entries
        // were already added.
        try {
            this.put(strings[1], 0);
            this.put(strings[2], 1);
        } catch (JSONException e) {
            Logger.debug(JsonSupport.TAG, strings[0], e);
        }
    }
}
