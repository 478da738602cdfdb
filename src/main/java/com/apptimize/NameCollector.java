/*
 * A walk filter that always returns true, so the walk never stops early. It gathers names into its
 * set as a side effect.
 */
package com.apptimize;

import java.util.HashSet;
import java.util.Set;

/**
 * Collects the names that the enabled items of a walk set (only those under forced experiments, when
 * there are any).
 */
class NameCollector extends AcceptAllFilter {
    IdSetFilter filterStack;
    EnrollmentStateStack enrollmentStack;
    final Set<String> names = new HashSet<>();

    @Override
    public boolean matches(VariantItem item) {
        // Both stacks must be assigned before the walk starts. An item counts only if enrollment
        // is enabled and either no id filter is active or the current ids match.
        if (enrollmentStack.isEnabled() && (!filterStack.hasIds() || filterStack.matches())) {
            item.apply(names);
        }
        return true;
    }
}
