/*
 * Immutable pair of ints that is read from and written to a two-element JSON array [start, end];
 * optInt turns a missing or non-numeric element into 0, so [5] gives start 5 and end 0.
 */
package com.apptimize;

import org.json.JSONArray;

/**
 * A range of buckets, [start, end), that a variant is allotted.
 */
public class BucketRange {
    private final int start;
    private final int end;

    BucketRange(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public static BucketRange fromJson(JSONArray json) {
        return new BucketRange(json.optInt(0), json.optInt(1));
    }

    public JSONArray toJson() {
        return new JSONArray().put(start).put(end);
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }
}
