package com.apptimize;

/** An event that has no fields of its own. */
class ResultBuilder extends EventRecord {
    protected ResultBuilder(BaseBuilder<?> builder) {
        super(builder);
    }
}
