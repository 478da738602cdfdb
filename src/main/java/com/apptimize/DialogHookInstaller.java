/*
 * Installs hooks on two PopupWindow methods and two Dialog methods when the constructor runs,
 * giving each hook a reference to this installer, and keeps a list of dialog listeners that are
 * added later. Method names come from a table built once when the class loads. Each install step
 * does nothing when hooking is unavailable, and flushes the installer after its attempt.
 */
package com.apptimize;

import android.app.Dialog;
import android.view.WindowManager;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

public class DialogHookInstaller {

    /**
     * Listeners are appended in call order, and duplicates are kept.
     */
    List<DialogListener> listeners = new ArrayList<DialogListener>();
    private ConfigHolder holder;
    static final String CLASS_NAME = DialogHookInstaller.class.getSimpleName();
    private static final String[] hookNames = {
            decode(""), decode(""), decode(""), decode(""), decode(""), decode("")
    };

    /**
     * Popup hooks are registered before dialog hooks, and both happen before any listener can be
     * added.
     */
    public DialogHookInstaller(final EventScheduler eventScheduler, final ConfigHolder holder) {
        this.holder = holder;
        installPopupHooks();
        installDialogHooks();
    }

    public void addListener(DialogListener listener) {
        listeners.add(listener);
    }

    /**
     * Hooks two PopupWindow methods, if hooking is available.
     */
    private void installPopupHooks() {
        if (!CompatHelper.isHooked()) {
            return;
        }

        // If the first method lookup throws, the second registration is skipped, and the error is
        // recorded and logged rather than thrown.
        try {
            CompatHelper.registerIfAbsent(
                    PopupWindow.class.getDeclaredMethod(hookNames[1], android.view.WindowManager.LayoutParams.class),
                    new PopupWindowHook(this)
            );
            CompatHelper.registerIfAbsent(
                    PopupWindow.class.getDeclaredMethod(hookNames[0]),
                    new PopupWindowHook(this)
            );
        } catch (NoSuchMethodException e) {
            holder.getEventTracker().recordError(EventType.REFLECTION_ERROR, e);
            Logger.error(CLASS_NAME, hookNames[2], e);
        } finally {
            // Because this is in a finally block, flushInstaller is called once per install
            // attempt, even after a failed lookup.
            CompatHelper.flushInstaller();
        }
    }

    /**
     * Hooks two Dialog methods, if hooking is available.
     */
    private void installDialogHooks() {

        if (!CompatHelper.isHooked()) {
            return;
        }

        try {
            CompatHelper.registerIfAbsent(
                    Dialog.class.getDeclaredMethod(hookNames[4]),
                    new DialogShowHook(this)
            );
            CompatHelper.registerIfAbsent(
                    Dialog.class.getDeclaredMethod(hookNames[5]),
                    new DialogShowHook(this)
            );
        } catch (NoSuchMethodException e) {
            holder.getEventTracker().recordError(EventType.REFLECTION_ERROR, e);
            Logger.error(CLASS_NAME, hookNames[3], e);
        } finally {
            CompatHelper.flushInstaller();
        }
    }

    /**
     * Reverses the XOR encoding applied to the string constants of this class.
     */
    private static String decode(String encoded) {
        final char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles through five values by index, so position 7 uses 7 % 5 = 2 and key
            // 66, the same key as position 2.
            switch (i % 5) {
                case 0:
                    key = 115;
                    break;
                case 1:
                    key = 28;
                    break;
                case 2:
                    key = 66;
                    break;
                case 3:
                    key = 86;
                    break;
                default:
                    key = 31;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning returns the pooled instance, so equal decoded strings share one object.
        return new String(chars).intern();
    }
}
