/*
 * Checks a Number against the integer values stored in a JSON object. The value passes only if its
 * int form equals one of those values, and otherwise a JSONException is thrown. The reverse
 * direction hands the Integer back unchanged.
 */
package com.apptimize;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonIntegerConverter implements Converter<Number,Integer> {

    private final static String errorFormat = decode("");
    private JSONObject json;

    public JsonIntegerConverter(JSONObject json) {
        this.json = json;
    }

    @Override
    public Number reverse(Integer value) {
        return value;
    }

    @Override
    public Integer convert(Number value) throws JSONException {
        // intValue truncates toward zero, so 2.9 is checked as 2 and passes if any key maps to 2.
        int spec = value.intValue();

        // A linear scan over every key that stops at the first match, so an empty JSON object
        // always ends in the exception below.
        for (Iterator<?> it = json.keys(); it.hasNext(); ) {
            String key = (String) it.next();

            // getInt throws JSONException when a value can't be read as an int, so a non-numeric
            // entry met before a match aborts the scan.
            if (json.getInt(key) == spec) {
                return spec;
            }
        }

        // The format receives the truncated int and the whole JSON object.
        throw new JSONException(String.format(errorFormat, spec, json));
    }

    @Override
    public Class<Number> getSourceType()
    {
        return Number.class;
    }

    @Override
    public Class<Integer> getTargetType()
    {
        return Integer.class;
    }

    // Decodes an obfuscated string constant
    private static String decode(String encoded) {
        // Each char is XORed with one of five keys chosen by its index mod 5, so index 5 reuses
        // the key of index 0. The result is interned.
        char[] chars = encoded.toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 101;
                    break;
                case 1:
                    key = 120;
                    break;
                case 2:
                    key = 99;
                    break;
                case 3:
                    key = 110;
                    break;
                default:
                    key = 55;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars).intern();
    }
}
