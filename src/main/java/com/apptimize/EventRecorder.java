package com.apptimize;

import java.util.List;

import org.json.JSONObject;

public interface EventRecorder extends DatabaseSession {

    void addPair(String key, String value);

    void addName(String name);

    void addEvents(List<EventRecord> events);

    void addJson(List<JSONObject> json);
}
