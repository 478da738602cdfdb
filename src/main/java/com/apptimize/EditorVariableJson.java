/*
 * Builds the JSON object for one variable when it is constructed, taking the name and nested type
 * from ApptimizeVarAccessor.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A variable as the editor session describes it to the editor: its name, type and default value.
 */
class EditorVariableJson extends JSONObject {
    final EditorSession session;

    EditorVariableJson(EditorSession session, ApptimizeVar variable, String type, Object defaultValue) throws JSONException {
        this.session = session;
        put("name", ApptimizeVarAccessor.getName(variable));
        put("type", type);
        put("nestedType", ApptimizeVarAccessor.getNestedType(variable));
        // JSONObject.wrap turns maps, collections and arrays into their JSON forms and null into
        // JSONObject.NULL, so a null default is still written.
        put("defaultValue", JSONObject.wrap(defaultValue));
    }
}
