package com.apptimize;

public class AcceptAllFilter implements EventPredicate, TreeElement
{
    public static boolean accepting;

    @Override
    public void accept(ConfigNode node)
    {
        node.accept(this);
    }

    @Override
    public boolean matches(ConfigRegistry d)
    {
        return true;
    }

    @Override
    public boolean matches(ConfigElement e)
    {
        return true;
    }

    @Override
    public boolean matches(SignedPayload p)
    {
        return true;
    }

    @Override
    public boolean matches(ParamSource s)
    {
        return true;
    }

    @Override
    public boolean matches(ConfigEntry m)
    {
        return true;
    }

    @Override
    public boolean matches(BuildFlags2 r)
    {
        return true;
    }

    @Override
    public boolean matches(NamedValue namedValue)
    {
        return true;
    }

    @Override
    public boolean matches(MatchTarget eventMarker)
    {
        return true;
    }
}
