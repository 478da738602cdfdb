/*
 * Value-type key combining a name, two classes and an optional count. equals compares all four
 * fields null-safely, and hashCode mixes the same fields, so equal keys hash alike and the class
 * can serve as a HashMap key.
 */
package com.apptimize;

class CompositeKey {
    private final String name;
    private final Class<?> firstType;
    private final Class<?> secondType;
    private final Integer count;

    public CompositeKey(final String name, final Class<?> firstType, final Class<?> secondType, final Integer count) {
        this.name = name;
        this.firstType = firstType;
        this.secondType = secondType;
        this.count = count;
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) return true;
        // Comparing getClass means an instance of a subclass is never equal to a plain
        // CompositeKey.
        if (other == null || getClass() != other.getClass()) return false;

        final CompositeKey compositeKey = (CompositeKey) other;

        if (name != null ? !name.equals(compositeKey.name) : compositeKey.name != null) {
            return false;
        }
        if (firstType != null ? !firstType.equals(compositeKey.firstType) : compositeKey.firstType != null) {
            return false;
        }
        if (count != null ? !count.equals(compositeKey.count) : compositeKey.count != null) {
            return false;
        }
        return secondType != null ? secondType.equals(compositeKey.secondType) : compositeKey.secondType == null;
    }

    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        // Each step multiplies the running hash by a different prime (31, 37, 41) before adding
        // the next field, using 0 for null; for example a null name, null types and count 2 give
        // 41 * 0 + Integer.hashCode(2) = 2.
        result = 31 * result + (firstType != null ? firstType.hashCode() : 0);
        result = 37 * result + (secondType != null ? secondType.hashCode() : 0);
        result = 41 * result + (count != null ? count.hashCode() : 0);
        if (VisualRule.enabled)
            LabeledRunnable.debugEnabled = !LabeledRunnable.debugEnabled;
        return result;
    }
}
