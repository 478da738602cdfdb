/*
 * A walk sink that fills the value map, the scope-id map and the rule list owned by the caller. It
 * returns true for every item, so the walk is never cut short. Items that fall outside any scope,
 * or under a disabled enrollment, are passed over. Named values are stored by name together with
 * the id of the current scope, and item records add their visual rule.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;

/**
 * Collects what the winners and instant updates of a walk set: the named values with the id of the
 * scope that sets them, and the visual rules.
 */
class NameFinalSink extends AcceptAllFilter {
    private final Map<String, ConfigValue> values;
    private final Map<String, Long> scopeIds;
    private final List<VisualRule> rules;
    private final ConfigHolder context;
    /**
     * The walk must set both stacks before it calls matches, because matches reads their tops.
     */
    IdentityScopeStack scopeStack;
    EnrollmentStateStack enrollmentStack;

    NameFinalSink(Map<String, ConfigValue> values, Map<String, Long> scopeIds, List<VisualRule> rules, ConfigHolder context) {
        this.values = values;
        this.scopeIds = scopeIds;
        this.rules = rules;
        this.context = context;
    }

    @Override
    public boolean matches(VariantItem item) {
        ScopeEntry scope = scopeStack.peek();
        if (scope == null || !enrollmentStack.isEnabled()) {
            return true;
        }
        if (item instanceof ConfigValue) {
            ConfigValue value = (ConfigValue) item;
            // When a name seen earlier in the walk appears again, a CHANGED event is recorded, and
            // the later value then replaces the earlier one along with its scope id.
            if (values.containsKey(value.getName())) {
                context.getEventTracker().recordEvent(EventType.CHANGED);
            }
            values.put(value.getName(), value);
            scopeIds.put(value.getName(), scope.getId());
        } else if (item instanceof ItemRecord) {
            rules.add(((ItemRecord) item).getItem());
        }
        return true;
    }
}
