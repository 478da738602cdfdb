/*
 * Activity callback that holds one JSON command and, for each activity it receives, passes the
 * activity and the command to the owner tracker's applyActivityConfig.
 */
package com.apptimize;

import android.app.Activity;

import org.json.JSONObject;

class WysiwygDataListener extends ActivityTask {
    final WysiwygOwner owner;
    final JSONObject command;

    WysiwygDataListener(WysiwygOwner owner, JSONObject command) {
        this.owner = owner;
        this.command = command;
    }

    @Override
    public void onActivity(Activity a) {
        owner.tracker.applyActivityConfig(a, command);
    }
}
