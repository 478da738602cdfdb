package com.apptimize;

import org.json.JSONObject;

public class JsonNullConverter implements Converter<Object, NullValue> {
    @Override
    public Object encode(NullValue original) {
        return JSONObject.NULL;
    }

    @Override
    public NullValue decode(Object converted) {
        return new NullValue();
    }

    @Override
    public Class<Object> getJsonType() {
        return Object.class;
    }

    @Override
    public Class<NullValue> getTargetType() {
        return NullValue.class;
    }
}
