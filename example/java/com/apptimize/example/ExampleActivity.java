/*
 * Shows an empty LinearLayout as its whole content, which gives the hosted app a single activity
 * to resume, pause and stop.
 */
package com.apptimize.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

/**
 * The example app's one screen.
 */
public class ExampleActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new LinearLayout(this));
    }
}
