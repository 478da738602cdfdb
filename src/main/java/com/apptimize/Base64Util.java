/*
 * Decodes a Base64 string with Android's android.util.Base64 in DEFAULT mode.
 */
package com.apptimize;

import android.util.Base64;

/**
 * Base64 decoding.
 */
class Base64Util {
    static byte[] decode(String encoded) {
        return Base64.decode(encoded, Base64.DEFAULT);
    }
}
