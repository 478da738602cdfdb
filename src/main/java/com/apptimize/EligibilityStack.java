/*
 * Tracks whether the current config entry is eligible by combining the parent's eligibility with
 * enrollment state, variant range and an id filter. The three collaborators come in through the
 * static setters and must be set before the first push, because convert reads all of them.
 */
package com.apptimize;

class EligibilityStack extends AbstractStack<ItemListProvider, Boolean> {
    private EnrollmentStateStack enrollmentStack;
    private VariantRangeStack rangeStack;
    private IdSetFilter idSetFilter;

    public EligibilityStack() {
        super(ItemListProvider.class, true);
    }

    /**
     * For a ConfigEntry when the id set is non-empty, only the id match decides. Otherwise order
     * matters: disabled enrollment or a failed range clears the inherited value, and then
     * force-enable or an id match sets it back to true.
     */
    @Override
    protected Boolean convert(ItemListProvider entry) {
        if (idSetFilter.hasIds() && entry instanceof ConfigEntry) {
            return idSetFilter.matches();
        }
        boolean value = peek().booleanValue();
        if (!enrollmentStack.isEnabled()) {
            value = false;
        }
        if (entry instanceof ParamSource && !rangeStack.peek().booleanValue()) {
            value = false;
        }
        if (enrollmentStack.isForceEnabled()) {
            value = true;
        }
        if (idSetFilter.matches()) {
            value = true;
        }
        return value;
    }

    static VariantRangeStack setRangeStack(EligibilityStack stack, VariantRangeStack rangeStack) {
        stack.rangeStack = rangeStack;
        return rangeStack;
    }

    static EnrollmentStateStack setEnrollmentStack(EligibilityStack stack, EnrollmentStateStack enrollmentStack) {
        stack.enrollmentStack = enrollmentStack;
        return enrollmentStack;
    }

    static IdSetFilter setIdSetFilter(EligibilityStack stack, IdSetFilter idSetFilter) {
        stack.idSetFilter = idSetFilter;
        return idSetFilter;
    }
}
