package com.apptimize;

import java.lang.reflect.Method;

class FlagSetter extends HookCallback
{
    @Override
    public void invoke(Method m, Object recv, Object[] args)
    {
        CompatHelper.hookSucceeded = true;
    }
}
