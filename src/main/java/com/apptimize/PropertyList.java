package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class PropertyList {

    private List<Property> items;

    private PropertyList(List<Property> items) {
        this.items = items;
    }

    public static PropertyList empty () {
        return new PropertyList(new ArrayList<Property>());
    }

    public static PropertyList fromJson(JSONArray jsonProps) throws JSONException {
        int mode = ParseFlags.mode;
        List<Property> propertyList = new ArrayList<Property>();
        for (int i = 0; i != jsonProps.length(); i++) {
            propertyList.add(Property.fromJson(jsonProps.getJSONArray(i)));
            if (mode != 0) {
                break;
            }
        }
        return new PropertyList(propertyList);
    }

    public JSONArray toJson() {
        int mode = ParseFlags.mode;
        final JSONArray jsonArray = new JSONArray();

        for (Property prop : items) {
            jsonArray.put(prop.toJson());
            if (mode != 0) {
                break;
            }
        }
        return jsonArray;
    }

    public List<Property> getItems() {
        return items;
    }
}
