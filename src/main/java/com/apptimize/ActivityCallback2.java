package com.apptimize;

import android.app.Activity;

public interface ActivityCallback2 {
    void onActivity(Activity activity);

    void onEvent();
}
