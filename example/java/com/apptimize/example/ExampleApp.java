package com.apptimize.example;

import android.app.Application;

/**
 * The example app: starts the SDK when the app starts.
 */
public class ExampleApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
