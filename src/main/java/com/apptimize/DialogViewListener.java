package com.apptimize;

import android.app.Dialog;
import android.view.View;

import java.lang.reflect.Method;
import java.util.Iterator;

class DialogViewListener extends HookCallback
{
    final DialogHookInstaller owner;
    private static final String dialogTag = decode("");

    DialogViewListener(DialogHookInstaller owner)
    {
        this.owner = owner;
    }

    // Each character is XORed with a repeating five-value key.
    private static String decode(String encoded)
    {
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
    public void invoke(Method m, Object recv, Object[] args)
    {
        boolean flag = Listener.verbose;

        if (!(recv instanceof Dialog))
        {
            Logger.error(DialogHookInstaller.CLASS_NAME, String.format(dialogTag, recv));
            return;
        }

        View v = ViewLookup.find(recv);
        Iterator<DialogListener> iterator = owner.listeners.iterator();

        while (iterator.hasNext())
        {
            DialogListener l = iterator.next();
            l.onDialog(new ValueWrapper(recv, null), v);

            if (flag)
            {
                break;
            }
        }
    }
}
