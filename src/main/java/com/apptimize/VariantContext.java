/*
 * Decorates a walk with the user's bucket, recomputing it from the two ids at each signed payload;
 * bucketOf reads it back.
 */
package com.apptimize;

/**
 * A walk that knows the user's hash bucket: each allocation it enters computes the bucket from the
 * user's ids, for the variant ranges below it.
 */
class VariantContext extends CompositeVisitor {
    private final String personId;
    private final String accountId;
    private Integer bucket;

    VariantContext(String personId, String accountId, TreeElement root) {
        super(root);
        this.personId = personId;
        this.accountId = accountId;
    }

    @Override
    public void accept(ConfigNode node) {
        // Only SignedPayload nodes reset the bucket; other nodes keep the one from the payload
        // last entered, and it stays null until the first.
        if (node instanceof SignedPayload) {
            bucket = ((SignedPayload) node).computeHash(personId, accountId);
        }
        // The bucket is computed before delegating, so whatever super.accept reaches already sees
        // the new value.
        super.accept(node);
    }

    static Integer bucketOf(VariantContext context) {
        return context.bucket;
    }
}
