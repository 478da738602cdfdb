/*
 * Tracks whether the current bucket lies inside the variant ranges of nested ParamSource entries.
 * setVariantState supplies the context that the bucket is read from.
 */
package com.apptimize;

class VariantRangeStack extends AbstractStack<ParamSource, Boolean> {
    private VariantContext variantState;

    public VariantRangeStack() {
        super(ParamSource.class, true);
    }

    /**
     * The start is inclusive, the end is exclusive, and a true result needs a true parent.
     * Example: under a true parent, bucket 30 with range 20 to 40 gives true and bucket 40 gives
     * false. No ranges gives false.
     */
    @Override
    protected Boolean convert(ParamSource entry) {
        int guard = LoopGuard.value;
        boolean insideRange = peek().booleanValue();
        for (BucketRange range : entry.getRanges().getItems()) {
            if (insideRange && VariantContext.bucketOf(variantState).intValue() >= range.getStart() && VariantContext.bucketOf(variantState).intValue() < range.getEnd()) {
                return true;
            }
            if (guard != 0) {
                break;
            }
        }
        return false;
    }

    static VariantContext setVariantState(VariantRangeStack stack, VariantContext variantState) {
        stack.variantState = variantState;
        return variantState;
    }
}
