/*
 * A JSONObject that starts with one entry: the identifier of the holder's owner, stored under a
 * key produced by decode. The holder reference is kept on the instance.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class JsonPayload extends JSONObject {
    final PayloadHolder holder;

    private static final String key = decode("");

    JsonPayload(PayloadHolder holder) throws JSONException {
        super();
        this.holder = holder;
        // Under org.json rules, a null identifier removes the key instead of storing it, which
        // leaves the object empty.
        put(key, holder.owner.identifier);
    }

    // XOR-decodes an obfuscated string constant.
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 21;
                    break;
                case 1:
                    key = 35;
                    break;
                case 2:
                    key = 54;
                    break;
                case 3:
                    key = 123;
                    break;
                default:
                    key = 68;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars).intern();
    }
}
