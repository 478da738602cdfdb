/*
 * Turns three condition outcomes into three flags, computed once in the constructor and fixed
 * after that.
 */
package com.apptimize;

/**
 * What a node's conditions decide for enrollment: a node is enabled when it is included and not
 * excluded; an enabled node under an active trigger is enabled whatever its parents decide.
 */
public class EnrollmentState {
    public final boolean active;
    public final boolean enabled;
    public final boolean forceEnabled;

    public EnrollmentState(TriggerState trigger, ExclusionState exclusion, InclusionState inclusion) {
        this.active = trigger == TriggerState.ACTIVE;
        this.enabled = exclusion == ExclusionState.NOT_EXCLUDED && inclusion == InclusionState.INCLUDED;
        // Example: ACTIVE, NOT_EXCLUDED and INCLUDED give active, enabled and forceEnabled all
        // true. INACTIVE with the same two gives enabled true but forceEnabled false.
        this.forceEnabled = active && enabled;
    }

    /**
     * The starting state is enabled but neither active nor force-enabled.
     */
    public static EnrollmentState initial() {
        return new EnrollmentState(TriggerState.INACTIVE, ExclusionState.NOT_EXCLUDED, InclusionState.INCLUDED);
    }
}
