package com.apptimize;

import android.app.Activity;

public interface ActivityCallback2 {
    void onForeground(Activity activity);

    void onBackground();
}
