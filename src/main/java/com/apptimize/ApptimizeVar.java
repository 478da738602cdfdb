/*
 * Describes a named variable with a value type, an optional element type and a default; create
 * registers it with VariableRegistry, and value asks ObjectVariableSupplier for the current value,
 * but only when the SDK processes configs.
 */
package com.apptimize;

/**
 * A dynamic variable: a value that the app reads by name, with a default, and that experiments may set.
 */
public class ApptimizeVar<T> {
    final String name;
    /**
     * Only the simple class name is kept, so String.class is stored as "String" and java.util.List
     * as "List".
     */
    final String type;
    /**
     * Null when no element type was given, as for a plain String or Integer variable.
     */
    final String nestedType;
    final T defaultValue;

    private ApptimizeVar(String name, String type, String nestedType, T defaultValue) {
        this.name = name;
        this.type = type;
        this.nestedType = nestedType;
        this.defaultValue = defaultValue;
    }

    /**
     * Creates the variable, or returns the one made before under the same name, types and default.
     *
     * @param type       the class of the variable's value
     * @param nestedType the class of the elements of a list or map value, else null
     */
    public static <T> ApptimizeVar<T> create(String name, Class<?> type, Class<?> nestedType, T defaultValue) {
        // Simple names drop the package, so two classes with the same simple name in different
        // packages describe a variable the same way here.
        return VariableRegistry.register(new ApptimizeVar<T>(name, type.getSimpleName(),
                nestedType == null ? null : nestedType.getSimpleName(), defaultValue));
    }

    /**
     * @return the value that the processed config gives the variable, else its default
     */
    @SuppressWarnings("unchecked")
    public T value() {
        // Without config processing the default comes back at once and no supplier is built.
        if (!Apptimize.processesConfigs()) {
            return defaultValue;
        }
        // The cast is unchecked because of erasure, so a value of another type would only fail
        // where the caller uses it as T.
        return (T) new ObjectVariableSupplier(defaultValue, this, null).get();
    }
}
