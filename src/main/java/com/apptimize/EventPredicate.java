package com.apptimize;

public interface EventPredicate {

    boolean matches(ConfigRegistry event);

    boolean matches(ConfigElement event);

    boolean matches(SignedPayload event);

    boolean matches(ParamSource event);

    boolean matches(ConfigEntry event);

    boolean matches(BuildFlags2 event);

    boolean matches(NamedValue event);

    boolean matches(MatchTarget event);
}
