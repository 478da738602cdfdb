/*
 * A hook callback for popup windows. Calls on any other receiver return immediately; otherwise
 * every listener of the installer is given the popup, wrapped in a ValueWrapper, together with its
 * root view.
 */
package com.apptimize;

import android.view.View;
import android.widget.PopupWindow;

import java.lang.reflect.Method;

/**
 * Runs after a hooked PopupWindow method: tells the installer's listeners about the popup and its root view.
 */
class PopupWindowHook extends HookCallback {
    final DialogHookInstaller owner;

    PopupWindowHook(DialogHookInstaller owner) {
        this.owner = owner;
    }

    @Override
    public void invoke(Method m, Object recv, Object[] args) {
        if (!(recv instanceof PopupWindow)) {
            return;
        }

        // The root view is looked up once, before the loop, so every listener sees the same view.
        View root = ViewLookup.find(recv);
        for (DialogListener listener : owner.listeners) {
            // Each listener gets its own new wrapper.
            listener.onDialog(new ValueWrapper(recv, null), root);
        }
    }
}
