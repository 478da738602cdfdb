/*
 * Callback run when a hooked method fires. It drops all hooks through the owner, records a
 * HOOK_STOP event with the owner's event tracker, and logs a warning under HookOwner's tag.
 */
package com.apptimize;

import java.lang.reflect.Method;

class HookStopHandler extends HookCallback
{

    final HookOwner owner;
    /**
     * The message is computed once, when the class loads, and reused for every warning.
     */
    private static final String message = decode("");

    HookStopHandler(HookOwner owner)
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
            // The key repeats every five characters, so positions 0, 5 and 10 are all combined
            // with the same value.
            switch (i % 5)
            {
                case 0:
                    key = 27;
                    break;
                case 1:
                    key = 91;
                    break;
                case 2:
                    key = 55;
                    break;
                case 3:
                    key = 32;
                    break;
                default:
                    key = 19;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning returns the single shared instance of the resulting string.
        return new String(chars).intern();
    }

    @Override
    public void invoke(Method method, Object receiver, Object[] args)
    {
        this.owner.resetState();
        this.owner.stateHolder.getEventTracker().recordEvent(EventType.HOOK_STOP);

        Logger.warn(HookOwner.TAG, message);
    }
}
