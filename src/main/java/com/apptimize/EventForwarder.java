/*
 * Turns an intercepted method call into a tracked event. The second argument is taken as a name
 * and wrapped in a one-entry map, which goes to the owner's dispatcher under a fixed event name
 * with SOURCE_EVENT as the source.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

class EventForwarder extends HookCallback
{

    final AppEventSource owner;
    /**
     * Index 0 is the event name passed to trackEvent; index 1 is the map key under which the
     * intercepted name is stored.
     */
    private static final String[] eventNames = { decode(""), decode("") };

    EventForwarder(AppEventSource owner)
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
                    key = 112;
                    break;
                case 1:
                    key = 93;
                    break;
                case 2:
                    key = 99;
                    break;
                case 3:
                    key = 16;
                    break;
                default:
                    key = 78;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public void invoke(Method method, Object receiver, Object[] args)
    {
        // The hooked call must supply at least two arguments, with a String or null second one.
        // Otherwise this line throws ArrayIndexOutOfBoundsException or ClassCastException.
        String eventName = (String) args[1];
        // A fresh map on each call, so dispatched events never share a map.
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put(eventNames[1], eventName);

        this.owner.dispatcher.trackEvent(eventNames[0], SourceType.SOURCE_EVENT, eventValue);
    }
}
