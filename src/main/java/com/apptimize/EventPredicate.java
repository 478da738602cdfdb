/*
 * Tests config nodes, and the compiler chooses the matches overload from the argument's static
 * type.
 */
package com.apptimize;

public interface EventPredicate {

    boolean matches(ConfigRegistry node);

    boolean matches(ConfigElement node);

    boolean matches(SignedPayload node);

    boolean matches(ParamSource node);

    boolean matches(ConfigEntry node);

    boolean matches(VariantItem node);

    boolean matches(NamedValue node);

    boolean matches(MatchTarget node);
}
