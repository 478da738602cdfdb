/*
 * An event that has only the base fields and is built directly from a BaseBuilder.
 */
package com.apptimize;

/** An event that has no fields of its own. */
class PlainEventRecord extends EventRecord {
    protected PlainEventRecord(BaseBuilder<?> builder) {
        super(builder);
    }
}
