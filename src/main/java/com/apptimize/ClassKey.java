/*
 * Immutable composite key of a class, a name and an index, each of which may be null. equals and
 * hashCode compare all three null-safely, and equals requires the exact same runtime class, so a
 * subclass instance never equals a ClassKey.
 */
package com.apptimize;

class ClassKey {

    private final Class<?> type;
    private final String name;
    private final Integer index;


    public ClassKey(Class<?> type, String name, Integer index) {
        this.type = type;
        this.name = name;
        this.index = index;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ClassKey classKey = (ClassKey) o;

        if (type != null ? !type.equals(classKey.type) : classKey.type != null) return false;
        if (name != null ? !name.equals(classKey.name) : classKey.name != null) return false;
        return !(index != null ? !index.equals(classKey.index) : classKey.index != null);

    }

    @Override
    public int hashCode() {
        boolean toggled = HashFlags.toggled;
        // Example: a null type and name with index 5 give 31 * (31 * 0 + 0) + 5 = 5.
        int result = type != null ? type.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (index != null ? index.hashCode() : 0);
        if (LabeledRunnable.debugEnabled) {
            HashFlags.toggled = !toggled;
        }
        return result;
    }
}
