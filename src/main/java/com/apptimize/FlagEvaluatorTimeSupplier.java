/*
 * Supplies the current wall-clock time in milliseconds as a version number; the evaluator it holds
 * is not consulted.
 */
package com.apptimize;

/**
 * The version of a {@link FlagEvaluator}'s state: the time it is asked for.
 */
class FlagEvaluatorTimeSupplier implements Supplier<Long> {
    final FlagEvaluator evaluator;

    FlagEvaluatorTimeSupplier(FlagEvaluator evaluator) {
        this.evaluator = evaluator;
    }

    @Override
    public Long get() {
        return System.currentTimeMillis();
    }
}
