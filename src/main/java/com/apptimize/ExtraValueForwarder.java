/*
 * Forwards an intercepted call as an event, using the first argument as the name and the second as
 * the property map, and dispatches it with the configured source. A non-null third argument is
 * added to the map under the configured extra key.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

class ExtraValueForwarder extends HookCallback
{

    final String extraValueKey;
    final SourceType source;
    final AppEventSource owner;

    ExtraValueForwarder(AppEventSource owner, String extraValueKey, SourceType source)
    {
        this.owner = owner;
        this.extraValueKey = extraValueKey;
        this.source = source;
    }

    @Override
    public void invoke(Method method, Object receiver, Object[] args)
    {
        String eventName = (String) args[0];
        Map<String, Object> eventValue = (Map<String, Object>)args[1];

        // A null map becomes an empty one, so trackEvent always receives a map.
        if (eventValue == null)
        {
            eventValue = new HashMap<>();
        }

        if (args[2] != null)
        {
            // Copies the map before adding, so the caller's map stays unchanged. For example,
            // {a=1} with a third argument of 5 dispatches {a=1, key=5} while the original is still
            // {a=1}.
            eventValue = new HashMap<String, Object>(eventValue);
            eventValue.put(this.extraValueKey, args[2]);
        }

        this.owner.dispatcher.trackEvent(eventName, this.source, eventValue);
    }
}
