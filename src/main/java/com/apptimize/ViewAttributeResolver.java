/*
 * Resolves a name to a value for one view. The registry maps the view and name to a Binding; an
 * entry for that binding in the override map wins over the live value read from the view. An
 * unknown name yields Boolean false rather than null, and a failed read is logged with the name
 * and view and yields null.
 */
package com.apptimize;

import android.view.View;

import java.util.Map;

import org.json.JSONException;

public class ViewAttributeResolver implements ValueLookup {

    /**
     * Uses the ValueLookup interface's name, so log lines carry that tag rather than this class's
     * name.
     */
    private final static String TAG = ValueLookup.class.getSimpleName();
    private final static String[] messages = { decode(""), decode("") };

    private BindingRegistry binder;
    private View view;
    private Map<Binding<?,?,?>, Object> overrides;

	public ViewAttributeResolver(BindingRegistry binder, View view, Map<Binding<?,?,?>, Object> overrides)
	{
		this.binder = binder;
		this.view = view;
		this.overrides = overrides;
	}

	@Override
	public Object lookup(String name)
	{
		// Stays null when reading the binding throws.
		Object value = null;

        final Binding binding = binder.lookup(view, name);
        if (binding == null) {
            // Boolean false marks "no binding", which keeps it apart from the null returned after
            // a failed read.
            return false;
        }
        try {
            // containsKey is used rather than a null check on get, so an override whose value is
            // null still wins over the view's value.
            if (overrides.containsKey(binding)) {
                // use override value
                value = overrides.get(binding);
            } else {
                // no override, use current value
                value = binding.getValue(view);
            }
        } catch (BindingException ex) {
            // Both messages are formatted with the looked-up name and the view.
            Logger.error(TAG, String.format(messages[0], name, view), ex);
        } catch (JSONException ex) {
            Logger.error(TAG, String.format(messages[1], name, view), ex);
        }

        return value;
	}

    // Decodes an obfuscated string constant
    private static String decode(String encoded) {
        // Each char is XORed with a key picked by its index mod 5, and the result is interned.
        char[] chars = encoded.toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 34;
                    break;
                case 1:
                    key = 52;
                    break;
                case 2:
                    key = 28;
                    break;
                case 3:
                    key = 38;
                    break;
                default:
                    key = 110;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars).intern();
    }
}
