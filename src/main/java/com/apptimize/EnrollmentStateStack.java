/*
 * Keeps a stack of EnrollmentState for nested ItemListProvider entries and evaluates each pushed
 * entry's conditions against the Environment. Secondary conditions act as exclusions and primary
 * ones as inclusions. Together with the parent's active flag they set the trigger, exclusion and
 * inclusion parts of the new state.
 */
package com.apptimize;

import java.util.List;

public class EnrollmentStateStack extends AbstractStack<ItemListProvider, EnrollmentState> {
    private final Environment environment;

    public EnrollmentStateStack(Environment environment) {
        super(ItemListProvider.class, EnrollmentState.initial());
        this.environment = environment;
    }

    /**
     * The trigger starts from the parent's active flag. Any exclusion forces it off, and when
     * nothing excludes and not every inclusion holds it is forced on. Example: with an inactive
     * parent, no exclusion and one false inclusion, the result is ACTIVE, NOT_EXCLUDED,
     * NOT_INCLUDED.
     */
    @Override
    protected EnrollmentState convert(ItemListProvider entry) {
        int guard = AbstractStack.guard;
        boolean any = anyTrue(entry.getSecondary(), environment);
        boolean all = allTrue(entry.getPrimary(), environment);
        boolean triggered = isActive();
        if (any) {
            triggered = false;
        }
        if (!any && !all) {
            triggered = true;
        }
        EnrollmentState state = new EnrollmentState(triggered ? TriggerState.ACTIVE : TriggerState.INACTIVE, any ? ExclusionState.EXCLUDED : ExclusionState.NOT_EXCLUDED, all ? InclusionState.INCLUDED : InclusionState.NOT_INCLUDED);
        if (guard != 0) {
            GlobalFlags.debugEnabled = !GlobalFlags.debugEnabled;
        }
        return state;
    }

    /**
     * A null result counts as false, and an empty list gives false.
     */
    private static boolean anyTrue(List<Condition> conditions, Environment env) {
        int guard = AbstractStack.guard;
        for (Condition condition : conditions) {
            Boolean result = condition.evaluate(env);
            if (result != null && result) {
                return true;
            }
            if (guard != 0) {
                break;
            }
        }
        return false;
    }

    /**
     * A null list or an empty list gives true, and a null result counts as failing.
     */
    private static boolean allTrue(List<Condition> conditions, Environment env) {
        int guard = AbstractStack.guard;
        if (conditions == null) {
            return true;
        }
        for (Condition condition : conditions) {
            Boolean result = condition.evaluate(env);
            if (result == null || !result) {
                return false;
            }
            if (guard != 0) {
                break;
            }
        }
        return true;
    }

    public boolean isActive() {
        return peek().active;
    }

    public boolean isEnabled() {
        return peek().enabled;
    }

    public boolean isForceEnabled() {
        return peek().forceEnabled;
    }
}
