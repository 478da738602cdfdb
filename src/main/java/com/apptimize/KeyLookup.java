/*
 * Maps a name to its entry in a StringMap of overrides and otherwise returns the name unchanged.
 * The static block also builds a key prefix by joining two decoded strings.
 */
package com.apptimize;

import java.util.Map;

class KeyLookup {
    public static String lookup(final String name) {
        // A null map value counts as no override, so the original name is returned.
        final String override = overrides.get(name);
        if (override != null) {
            return override;
        }
        return name;
    }

    private static final String keyPrefix;
    private static final Map<String, String> overrides;
    private static final String basePrefix;

    static {
        // basePrefix must be assigned before withPrefix runs on the next line, because withPrefix
        // reads it; swapping the lines would make the prefix start with the text null.
        basePrefix = decode("");
        keyPrefix = withPrefix(decode(""));
        overrides = new StringMap();
    }

    // Strings are stored XOR-masked with a repeating five-value key.
    private static String decode(final String encoded) {
        // The same positional XOR as the other decode methods, but with its own keys; for example
        // index 6 gives 6 % 5 = 1 and key 117.
        final char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            final int key;
            switch (index % 5) {
                case 0:
                    key = 80;
                    break;
                case 1:
                    key = 117;
                    break;
                case 2:
                    key = 90;
                    break;
                case 3:
                    key = 38;
                    break;
                default:
                    key = 123;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        return new String(chars).intern();
    }

    private static String withPrefix(final String key) {
        return basePrefix + key;
    }

    static String getKeyPrefix() {
        return keyPrefix;
    }
}
