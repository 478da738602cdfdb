/*
 * Points the SDK at a local ApiServer and then calls setup with a fixed key; the URL has to be set
 * first, because setup reads it.
 */
package com.apptimize.example;

import android.app.Application;

import com.apptimize.Apptimize;
import com.apptimize.peers.ApiServer;

/**
 * The example app: starts the SDK when the app starts.
 */
public class ExampleApp extends Application {
    static final String APP_KEY = "example-app-key";
    /** The stand-in for the SDK's config and event server, started with the first app. */
    static ApiServer server;

    @Override
    public void onCreate() {
        super.onCreate();
        // server
        if (server == null) {
            server = new ApiServer();
        }
        Apptimize.setServerUrl(server.url());
        Apptimize.setup(this, APP_KEY);
    }
}
