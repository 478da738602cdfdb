/*
 * Tree element and predicate that accepts every node kind: each matches overload returns true, and
 * accept hands this filter to the node. Subclasses override a single overload to act on one node
 * kind while still returning true, so the walk keeps going.
 */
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
    public boolean matches(ConfigRegistry registry)
    {
        return true;
    }

    @Override
    public boolean matches(ConfigElement element)
    {
        return true;
    }

    @Override
    public boolean matches(SignedPayload payload)
    {
        return true;
    }

    @Override
    public boolean matches(ParamSource source)
    {
        return true;
    }

    @Override
    public boolean matches(ConfigEntry entry)
    {
        return true;
    }

    @Override
    public boolean matches(VariantItem item)
    {
        return true;
    }

    @Override
    public boolean matches(NamedValue namedValue)
    {
        return true;
    }

    @Override
    public boolean matches(MatchTarget target)
    {
        return true;
    }
}
