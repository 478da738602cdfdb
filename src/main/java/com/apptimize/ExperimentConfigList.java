/*
 * Holds two immutable lists of Condition parsed from a JSON object, plus a list that joins them.
 * fromJson reads two optional arrays and builds each element with Condition.fromJson. toJson
 * writes the non-empty lists back with Condition.toJson, and getAll exposes the primary items
 * followed by the secondary ones. EMPTY is a shared instance with no conditions.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExperimentConfigList {

    /**
     * It is shared and immutable, so it can be handed out without copying.
     */
    public static final ExperimentConfigList EMPTY = new ExperimentConfigList(
            Collections.<Condition>emptyList(), Collections.<Condition>emptyList());
    private static final String[] keyTable = {
            decode(""), decode(""), decode(""), decode("")
    };
    private final List <Condition> primaryItems;
    private final List <Condition> secondaryItems;
    private final List <Condition> allItems;
    
    /**
     * Both inputs are copied before they are wrapped, so later changes to the caller's lists do
     * not reach this object, and order and duplicates are kept.
     */
    private ExperimentConfigList(final List<Condition> primary, final List<Condition> secondary) {
        this.primaryItems = Collections.unmodifiableList(new ArrayList<Condition>(primary));
        this.secondaryItems = Collections.unmodifiableList(new ArrayList<Condition>(secondary));
        // This is built from the copied lists: with primary [a, b] and secondary [c], allItems is
        // [a, b, c].
        final List<Condition> all = new ArrayList<Condition>(primaryItems);
        all.addAll(secondaryItems);
        this.allItems = Collections.unmodifiableList(all);
    }

    static ExperimentConfigList fromJson(final JSONObject json, final ConfigHolder context) throws JSONException {
        final List<Condition> primary = new ArrayList<Condition>();
        // A missing key or a non-array value yields an empty list. A non-object element makes
        // getJSONObject throw JSONException, which propagates and aborts parsing.
        final JSONArray primaryArr = json.optJSONArray(keyTable[2]);
        if (primaryArr != null) {
            for (int i = 0, p = primaryArr.length(); i != p; ++i) {
                primary.add(Condition.fromJson(primaryArr.getJSONObject(i), context));
            }
        }

        final List<Condition> secondary = new ArrayList<Condition>();
        final JSONArray secondaryArr = json.optJSONArray(keyTable[3]);
        if (secondaryArr != null) {
            for (int i = 0, p = secondaryArr.length(); i != p; ++i) {
                secondary.add(Condition.fromJson(secondaryArr.getJSONObject(i), context));
            }
        }

        return new ExperimentConfigList(
                primary,
                secondary
        );
    }

    void toJson(final JSONObject json) throws JSONException {
        // An empty list writes no key at all, and fromJson reads that back as an empty list.
        if (!primaryItems.isEmpty()) {
            final JSONArray arr = new JSONArray();
            for (Condition c : primaryItems) {
                arr.put(c.toJson());
            }
            // This list is written under table entry 1, while fromJson reads it from entry 2.
            json.put(keyTable[1], arr);
        }
        if (!secondaryItems.isEmpty()) {
            final JSONArray arr = new JSONArray();
            for (Condition c : secondaryItems) {
                arr.put(c.toJson());
            }
            json.put(keyTable[0], arr);
        }
    }

    /**
     * Returns the unmodifiable list, so a caller that tries to add or remove gets
     * UnsupportedOperationException.
     */
    List<Condition> getAll() {
        return allItems;
    }

    /**
     * Reverses the XOR encoding applied to the string constants of this class.
     */
    private static String decode(String encoded) {
        final char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 24;
                    break;
                case 1:
                    key = 20;
                    break;
                case 2:
                    key = 86;
                    break;
                case 3:
                    key = 91;
                    break;
                default:
                    key = 106;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
