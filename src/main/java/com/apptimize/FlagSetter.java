/*
 * Hook callback whose only effect is to set CompatHelper.hookSucceeded to true each time the
 * hooked method runs.
 */
package com.apptimize;

import java.lang.reflect.Method;

class FlagSetter extends HookCallback
{
    @Override
    public void invoke(Method method, Object receiver, Object[] args)
    {
        CompatHelper.hookSucceeded = true;
    }
}
