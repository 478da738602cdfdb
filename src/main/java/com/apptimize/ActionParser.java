/*
 * Turns a JSON configuration object into a flat list of ValueChange actions. parseActions reads up
 * to two arrays and a pair of keys from the root, and adds results in a fixed order: a RootChange
 * and ItemChanges from the first array, then ListChanges from the second array, then one
 * ObjectChange built from the whole root. Key names come from the strings table, which the static
 * initializer fills through decode before parseActions can run.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionParser {

    private static final String tag;

    /**
     * A missing key skips its stage, so a root with none of the keys yields an empty list. A
     * JSONException from getJSONArray or getJSONObject propagates to the caller.
     */
    public static List<ValueChange> parseActions(JSONObject root) throws JSONException {
        int flag = ValueChange.debugFlag;
        List<ValueChange> result = new ArrayList<>();

        if (root.has(strings[1])) {
            JSONArray items = root.getJSONArray(strings[0]);

            int i = 0;

            // An empty array leaves first null, so a RootChange(null) is still added.
            JSONObject first = items.length() <= i ? null : items.getJSONObject(i);
            // If the first element passes RootChange.isValid, the RootChange takes it and item
            // parsing starts at index 1; otherwise index 0 also becomes an ItemChange. Example:
            // with three elements and a valid e0, the result is RootChange(e0), ItemChange(e1),
            // ItemChange(e2); with e0 invalid, it is RootChange(null) followed by three
            // ItemChanges.
            if (RootChange.isValid(first)) {
                i++;
                if (flag != 0) {
                    first = null;
                }
            } else {
                first = null;
            }

            result.add(new RootChange(first));

            do {
                if (i >= items.length()) {
                    break;
                }
                ItemChange item = new ItemChange(items.getJSONObject(i));
                result.add(item);
                // A matching type only logs a warning; the item stays in the result.
                if (item.getType().equals(BindingTypeNames.SOURCE_WARNING)) {
                    Logger.warn(tag, strings[2]);
                }
                i++;
            } while (flag == 0);
        }

        if (root.has(strings[4])) {
            JSONArray items = root.getJSONArray(strings[5]);
            int i = 0;
            do {
                if (i >= items.length()) {
                    break;
                }
                result.add(new ListChange(items.getJSONObject(i)));
                i++;
            } while (flag == 0);
        }

        // Both keys must be present, and the ObjectChange receives the entire root rather than a
        // sub-object.
        if (root.has(strings[3]) && root.has(strings[6])) {
            result.add(new ObjectChange(root));
        }

        return result;
    }

    private static final String[] strings;

    static {
        String[] decoded = new String[7];
        decoded[0] = decode("");
        decoded[1] = decode("");
        decoded[2] = decode("");
        decoded[3] = decode("");
        decoded[4] = decode("");
        decoded[5] = decode("");
        decoded[6] = decode("");
        strings = decoded;
        tag = ActionParser.class.getSimpleName();
    }

    // Strings are stored XOR-ed with a key that repeats every five characters
    private static String decode(String encoded) {
        // Each character is XOR-ed with the key chosen by its position modulo five. The result is
        // interned, so equal decoded strings share one instance.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 57;
                    break;
                case 1:
                    key = 89;
                    break;
                case 2:
                    key = 87;
                    break;
                case 3:
                    key = 50;
                    break;
                default:
                    key = 67;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
