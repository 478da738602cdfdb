package com.apptimize.peers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for a third-party analytics class that the SDK looks up by name and calls by reflection
 * (ReflectiveLogBridge: static calls; ReflectiveLogSink: an instance kept in a static map). It records each call.
 */
public class AnalyticsStandIn {
    public static final List<String> calls = new ArrayList<String>();
    static final Map<String, Map<String, Object>> instances = new HashMap<String, Map<String, Object>>();

    static {
        Map<String, Object> byName = new HashMap<String, Object>();
        byName.put("default", new AnalyticsStandIn());
        instances.put("default", byName);
    }

    public static void track(String experimentName, Map<String, String> attributes) {
        calls.add("track " + experimentName + " " + attributes);
    }

    public static void report(String experimentName, String[] tags) {
        calls.add("report " + experimentName + " " + tags.length);
    }

    public void log(String name, Map<String, String> attributes) {
        calls.add("log " + name + " " + attributes);
    }

    public AnalyticsStandIn status() {
        return this;
    }

    public void send(String tag, Object value) {
        calls.add("send " + tag + " " + value);
    }
}
