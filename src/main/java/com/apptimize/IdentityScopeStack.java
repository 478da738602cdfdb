/*
 * Stacks each pushed ScopeEntry unchanged, so peek gives null before any push.
 */
package com.apptimize;

class IdentityScopeStack extends AbstractStack<ScopeEntry, ScopeEntry> {
    public IdentityScopeStack() {
        super(ScopeEntry.class, null);
    }

    @Override
    protected ScopeEntry convert(ScopeEntry value) {
        return value;
    }
}
