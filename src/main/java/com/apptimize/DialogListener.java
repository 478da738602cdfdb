/*
 * Callback interface told of a wrapped dialog or window and its root view when it is shown.
 */
package com.apptimize;

import android.view.View;

/**
 * Told when a dialog or popup window is shown, with its root view.
 */
interface DialogListener {
    void onDialog(ValueWrapper window, View root);
}
