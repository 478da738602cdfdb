/*
 * Static getters that read an ApptimizeVar's default value, name, type and nested type from
 * outside that class.
 */
package com.apptimize;

public class ApptimizeVarAccessor {
    public static <T> T getDefaultValue(ApptimizeVar<T> variable) {
        return variable.defaultValue;
    }

    public static String getName(ApptimizeVar<?> variable) {
        return variable.name;
    }

    public static String getType(ApptimizeVar<?> variable) {
        return variable.type;
    }

    public static String getNestedType(ApptimizeVar<?> variable) {
        return variable.nestedType;
    }

    /**
     * Builds the name with VariantItem's own builder from the variable's type, nested type and
     * name.
     */
    public static String getQualifiedName(ApptimizeVar<?> variable) {
        return VariantItem.buildQualifiedName(variable.type, variable.nestedType, variable.name);
    }
}
