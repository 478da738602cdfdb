/*
 * Runs when a dialog is shown and hands the dialog and its root view to the listeners of its
 * DialogHookInstaller. A receiver that is not a Dialog is logged as an error, formatted with the
 * receiver, and otherwise ignored.
 */
package com.apptimize;

import android.app.Dialog;
import android.view.View;

import java.lang.reflect.Method;
import java.util.Iterator;

class DialogShowHook extends HookCallback
{
    final DialogHookInstaller owner;
    private static final String notDialogFormat = decode("");

    DialogShowHook(DialogHookInstaller owner)
    {
        this.owner = owner;
    }

    // Each character is XORed with a repeating five-value key.
    private static String decode(String encoded)
    {
        // The key position is i % 5, so the sixth character uses the first key again; the result
        // is interned, so equal results share one String instance.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 117;
                    break;
                case 1:
                    key = 61;
                    break;
                case 2:
                    key = 92;
                    break;
                case 3:
                    key = 76;
                    break;
                default:
                    key = 23;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public void invoke(Method method, Object receiver, Object[] args)
    {
        // While ViewTrackerRegistry.verbose is set, only the first listener is told; otherwise
        // every listener is told in turn.
        boolean flag = ViewTrackerRegistry.verbose;

        if (!(receiver instanceof Dialog))
        {
            Logger.error(DialogHookInstaller.CLASS_NAME, String.format(notDialogFormat, receiver));
            return;
        }

        // The root view is looked up once and shared by all listeners, while each listener gets
        // its own new ValueWrapper of the dialog.
        View root = ViewLookup.find(receiver);
        Iterator<DialogListener> iterator = owner.listeners.iterator();

        while (iterator.hasNext())
        {
            DialogListener listener = iterator.next();
            listener.onDialog(new ValueWrapper(receiver, null), root);

            if (flag)
            {
                break;
            }
        }
    }
}
