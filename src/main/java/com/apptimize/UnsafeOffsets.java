/*
 * Immutable bundle of five long offsets, all set once by the constructor and read directly through
 * the final fields; the class itself neither computes nor checks them.
 */
package com.apptimize;

/**
 * Offsets into the runtime's objects that the native library needs.
 */
class UnsafeOffsets {
    final long baseOffset;
    final long fieldOffset;
    final long methodOffset;
    final long classOffset;
    final long objectOffset;

    UnsafeOffsets(long baseOffset, long fieldOffset, long methodOffset, long classOffset, long objectOffset) {
        this.baseOffset = baseOffset;
        this.fieldOffset = fieldOffset;
        this.methodOffset = methodOffset;
        this.classOffset = classOffset;
        this.objectOffset = objectOffset;
    }
}
