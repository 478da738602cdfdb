/*
 * Callback for the app coming to the foreground with an activity, or going to the background.
 */
package com.apptimize;

import android.app.Activity;

public interface ForegroundListener {
    void onForeground(Activity activity);

    void onBackground();
}
