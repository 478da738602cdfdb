/*
 * Fills itself in the constructor with the experiment's id, the given variant id and the JSON
 * array Condition builds from the primary conditions for env. A JSONException there reaches the
 * caller, which then drops the whole message.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An experiment as the editor session describes it to the editor: its id, the variant the app is in, and its
 * conditions with the values they resolve to for the app.
 */
class EditorExperimentJson extends JSONObject {
    final EditorSession session;

    EditorExperimentJson(EditorSession session, Long variantId, ConfigEntry experiment, Environment env) throws JSONException {
        this.session = session;
        put("experimentId", experiment.getId());
        put("variantId", variantId);
        put("conditions", Condition.toJsonArrayFor(experiment.getPrimary(), env));
    }
}
