package com.apptimize;

import android.app.Activity;

import org.json.JSONObject;

class WysiwygDataListener extends ActivityTask {
    final WysiwygOwner owner;
    final JSONObject setWysiwygData;

    WysiwygDataListener(WysiwygOwner owner, JSONObject setWysiwygData) {
        this.owner = owner;
        this.setWysiwygData = setWysiwygData;
    }

    @Override
    public void onActivity(Activity a) {
        owner.tracker.applyActivityConfig(a, setWysiwygData);
    }
}
