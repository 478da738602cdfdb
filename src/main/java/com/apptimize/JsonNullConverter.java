/*
 * Maps between the JSON null sentinel and NullValue: reverse always yields JSONObject.NULL and
 * convert ignores its input, returning a new NullValue each time.
 */
package com.apptimize;

import org.json.JSONObject;

public class JsonNullConverter implements Converter<Object, NullValue> {
    @Override
    public Object reverse(NullValue original) {
        return JSONObject.NULL;
    }

    @Override
    public NullValue convert(Object converted) {
        return new NullValue();
    }

    @Override
    public Class<Object> getSourceType() {
        return Object.class;
    }

    @Override
    public Class<NullValue> getTargetType() {
        return NullValue.class;
    }
}
