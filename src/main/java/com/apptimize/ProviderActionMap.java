/*
 * Holds one provider action call both as final fields and as map entries, so the call can also be
 * read through the HashMap interface. The constructor stores the scheduler, the names, the
 * arguments and two checksums, then puts every value except the scheduler under a key from its
 * STRINGS table, plus one fixed pair of table entries.
 */
package com.apptimize;

import java.util.Arrays;
import java.util.HashMap;

@SuppressWarnings("unused")
class ProviderActionMap extends HashMap<String, Object> {
    private static final String[] STRINGS = {
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode("")
    };

    final String providerName;
    final String actionName;
    final Object[] args;
    final long msgChecksum;
    final long myChecksum;
    final ServiceScheduler scheduler;

    /**
     * Decodes an entry of the string table.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int key;
            // This table uses its own five keys in the same cycle: index 3 gives 3 % 5 = 3, so
            // that character is XORed with 99.
            switch (index % 5) {
                case 0:
                    key = 40;
                    break;
                case 1:
                    key = 56;
                    break;
                case 2:
                    key = 46;
                    break;
                case 3:
                    key = 99;
                    break;
                default:
                    key = 4;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        return new String(chars).intern();
    }

    // put all the parameters into the map
    ProviderActionMap(ServiceScheduler scheduler, String providerName, String actionName, Object[] args, long msgChecksum, long myChecksum) {
        this.scheduler = scheduler;
        this.providerName = providerName;
        this.actionName = actionName;
        this.args = args;
        this.msgChecksum = msgChecksum;
        this.myChecksum = myChecksum;
        // This entry maps one table string to another and holds no constructor argument.
        put(STRINGS[4], STRINGS[5]);
        put(STRINGS[3], providerName);
        put(STRINGS[0], actionName);
        // Arrays.toString stores the arguments as text, or the string "null" when args is null, so
        // later changes to the array's elements do not change this entry.
        put(STRINGS[6], Arrays.toString(args));
        // Both checksums are autoboxed to Long values in the map.
        put(STRINGS[1], msgChecksum);
        put(STRINGS[2], myChecksum);
    }
}
