/*
 * Callbacks for activity creation, foreground entry with its activity, and backgrounding.
 */
package com.apptimize;

import android.app.Activity;

public interface ActivityStateListener {
    void onBackground();

    void onForeground(Activity activity);

    void onCreated(Activity activity);
}
