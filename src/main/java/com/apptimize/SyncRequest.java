/*
 * Sets RequestBase to work with RolloutRule payloads. The request name is a constant built when
 * the class loads, the body is the payload's own JSON, and each response is parsed back into a
 * RolloutRule with the base class's context.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncRequest extends RequestBase<RolloutRule>
{
    /**
     * Built once during static initialization, so every call to getRequestName returns the same
     * interned string.
     */
    private static final String name = decode("");

    public SyncRequest(final DataStore dataStore, final ConfigHolder configHolder, final String prefix) {
        super(dataStore, configHolder, prefix);
    }

    @Override
    protected String getRequestName() {
        return SyncRequest.name;
    }

    @Override
    protected JSONObject toJsonBody(final RolloutRule payload) throws JSONException {
        // Any JSONException thrown by toJson passes straight to the caller of the base request
        // code.
        return payload.toJson();
    }

    @Override
    protected RolloutRule parseResponse(final JSONObject jsonObject) {
        // context is inherited from RequestBase.
        return RolloutRule.fromJson(jsonObject, this.context);
    }

    @Override
    public Supplier<Long> version() {
        // Each call returns a new counter supplier bound to this request.
        return new SyncRequestCounter(this);
    }

    // Undoes the XOR string obfuscation with a five-step key
    private static String decode(final String s) {
        final char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 2; break;
                case 1: key = 103; break;
                case 2: key = 68; break;
                case 3: key = 88; break;
                default: key = 81; break;
            }
            // Each character is XORed with one of five keys chosen by its position modulo 5. The
            // same key applied twice gives back the original.
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
