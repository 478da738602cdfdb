/*
 * An immutable, serializable holder for three long values, with package-private getters and a
 * toJson that writes all three into a new JSONObject.
 */
package com.apptimize;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class TimingRecord implements Serializable {
    /**
     * The fields are declared second, third, first, but the constructor and getters match them by
     * name, so the order of declaration does not matter.
     */
    private final long secondValue;
    private final long thirdValue;
    private final long firstValue;

    TimingRecord(long first, long second, long third) {
        this.firstValue = first;
        this.secondValue = second;
        this.thirdValue = third;
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();

        // toJson writes the values in first, second, third order and throws JSONException if
        // JSONObject.put rejects a value.
        json.put("", this.firstValue);
        json.put("", this.secondValue);
        json.put("", this.thirdValue);

        return json;
    }

    long getFirstValue() {
        return firstValue;
    }

    long getSecondValue() {
        return secondValue;
    }

    long getThirdValue() {
        return thirdValue;
    }
}
