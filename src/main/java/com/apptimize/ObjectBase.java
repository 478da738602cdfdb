/*
 * An abstract source of a hash-bucket object. fromJson rebuilds the right subclass, and each
 * subclass writes itself back through toJson.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A source of the user's hash bucket in an allocation: an account salt, the user, or one the SDK keeps
 * as given.
 */
public abstract class ObjectBase {
    static ObjectBase fromJson(JSONObject json) throws JSONException {
        // The checks run in order. An account key wins first; then an exact string match with a
        // fresh PersonObject's JSON gives a PersonObject; anything else is wrapped as given.
        if (json.has(AccountObject.ACCOUNT)) {
            return new AccountObject(json.getString(AccountObject.ACCOUNT));
        }
        if (json.toString().equals(new PersonObject().toJson().toString())) {
            return new PersonObject();
        }
        return new JsonWrapper(json);
    }

    public abstract JSONObject toJson() throws JSONException;
}
