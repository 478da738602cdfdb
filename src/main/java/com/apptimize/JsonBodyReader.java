/*
 * Reads a stream to the end, decodes it as UTF-8 and parses a JSON object from the result.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads the JSON object of a reply body.
 */
class JsonBodyReader {
    JSONObject read(InputStream stream) throws JsonReadException {
        try {
            return new JSONObject(new String(StreamUtil.readFully(stream), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            // Read failures and parse failures both become a single JsonReadException, whose
            // message is the original exception's text.
            throw new JsonReadException(String.valueOf(e));
        }
    }
}
