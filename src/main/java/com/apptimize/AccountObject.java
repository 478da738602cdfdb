/*
 * Serializes the account id as a one-key JSON object under "account". With a null id the object
 * has no key at all, because org.json's put with a null value removes the mapping.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A bucket source that adds an account's id to the user's hash.
 */
class AccountObject extends ObjectBase {
    static final String ACCOUNT = "account";

    private final String accountId;

    AccountObject(String accountId) {
        this.accountId = accountId;
    }

    String getAccountId() {
        return accountId;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return new JSONObject().put(ACCOUNT, accountId);
    }
}
