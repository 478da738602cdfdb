/*
 * Hook callback that, when a hooked method runs on a View, looks up the property binder for that
 * view and passes it the binding and the invoked method. A receiver that is not a View is logged
 * as an error and ignored. A view with no binder is ignored without logging.
 */
package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;

public class ViewMethodHandler extends HookCallback
{
    private static final String TAG = ViewMethodHandler.class.getSimpleName();
    /**
     * Formatted with the receiver as its single argument.
     */
    private static final String warningFormat = decode("");

    private final ViewTrackerRegistry viewFinder;
    private final Binding<?, ?, ?> binding;
    /**
     * Set in the constructor, but invoke uses its own method parameter, which shadows this field.
     */
    private Method method;

    public ViewMethodHandler(ViewTrackerRegistry viewFinder, Binding binding, Method method)
    {
        this.viewFinder = viewFinder;
        this.binding = binding;
        this.method = method;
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
                    key = 54;
                    break;
                case 1:
                    key = 33;
                    break;
                case 2:
                    key = 66;
                    break;
                case 3:
                    key = 114;
                    break;
                default:
                    key = 18;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public void invoke(Method method, Object receiver, Object[] args)
    {
        // A null receiver also fails instanceof and takes this path.
        if (!(receiver instanceof View))
        {
            Logger.error(TAG, String.format(warningFormat, receiver));
            return;
        }

        View v = (View) receiver;
        PropertyBinder binder = viewFinder.find(v);

        // A null result skips binding.
        if (binder != null)
        {
            // Passes the method given to invoke, not the one stored at construction.
            binder.bindMethod(binding, method);
        }
    }
}
