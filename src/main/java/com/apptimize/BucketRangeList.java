/*
 * Wraps a list of BucketRange and converts it from and to a JSON array of two-element arrays; both
 * directions read ParseFlags.mode, and any nonzero mode stops after the first range.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class BucketRangeList {

    private List<BucketRange> items;

    private BucketRangeList(List<BucketRange> items) {
        this.items = items;
    }

    /**
     * The list is a new ArrayList, so ranges can be added later through getItems.
     */
    public static BucketRangeList empty () {
        return new BucketRangeList(new ArrayList<BucketRange>());
    }

    public static BucketRangeList fromJson(JSONArray json) throws JSONException {
        // With mode 0 every range is read; with any other mode only the first, so
        // [[0,50],[50,100]] yields just [0,50].
        int mode = ParseFlags.mode;
        List<BucketRange> ranges = new ArrayList<BucketRange>();
        // getJSONArray throws JSONException when an element is not an array, so one malformed
        // element fails the whole list.
        for (int i = 0; i != json.length(); i++) {
            ranges.add(BucketRange.fromJson(json.getJSONArray(i)));
            if (mode != 0) {
                break;
            }
        }
        return new BucketRangeList(ranges);
    }

    public JSONArray toJson() {
        int mode = ParseFlags.mode;
        final JSONArray jsonArray = new JSONArray();

        for (BucketRange range : items) {
            jsonArray.put(range.toJson());
            if (mode != 0) {
                break;
            }
        }
        return jsonArray;
    }

    /**
     * Returns the internal list itself, so a caller's changes show in later toJson output.
     */
    public List<BucketRange> getItems() {
        return items;
    }
}
