package com.apptimize;

import java.util.List;

import org.json.JSONObject;

public interface ExperimentDataSource {
    void start();
    void stop();

    String getString(String key);

    List<JSONObject> getEvents();
    int size();

    JSONObject toJson();

}
