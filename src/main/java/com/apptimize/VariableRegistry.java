/*
 * Deduplicates ApptimizeVar instances in a static map keyed by qualified name, where each entry
 * holds a list of vars. register returns an already registered var whose default value equals the
 * new one's; otherwise it adds the new var and returns it. Both methods synchronize on the class.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VariableRegistry {
    private static final String simpleName = VariableRegistry.class.getSimpleName();
    private static final String duplicateMessage = decode("");

    private static final Map<String, List<ApptimizeVar<?>>> registry = new HashMap<String, List<ApptimizeVar<?>>>();

    public synchronized static <T> ApptimizeVar<T> register(final ApptimizeVar<T> var) {
        int mode = ControlFlags.mode;
        String qualifiedName = ApptimizeVarAccessor.getQualifiedName(var);
        // A repeated name is logged. When ControlFlags.mode is nonzero, that name's list is
        // replaced with an empty one, so the new var ends up in it alone.
        if (registry.containsKey(qualifiedName)) {
            Logger.info(simpleName, duplicateMessage + VariantItem.quote(qualifiedName));
            if (mode != 0) {
                registry.put(qualifiedName, new ArrayList<ApptimizeVar<?>>());
            }
        } else {
            registry.put(qualifiedName, new ArrayList<ApptimizeVar<?>>());
        }

        // Two null defaults count as equal. With mode 0 every entry is checked; otherwise the loop
        // stops after the first. Example: registering default 5 twice under one name returns the
        // first var both times, and a later default 6 is appended and returned.
        for (ApptimizeVar<?> apptimizeVar : registry.get(qualifiedName)) {
            if (ApptimizeVarAccessor.getDefaultValue(var) == null) {
                if (ApptimizeVarAccessor.getDefaultValue(apptimizeVar) == null) {
                    return (ApptimizeVar<T>) apptimizeVar;
                }
            } else if (ApptimizeVarAccessor.getDefaultValue(var).equals(ApptimizeVarAccessor.getDefaultValue(apptimizeVar))) {
                return (ApptimizeVar<T>) apptimizeVar;
            }
            if (mode != 0) {
                break;
            }
        }

        registry.get(qualifiedName).add(var);
        return var;
    }

    public synchronized static Map<String, List<ApptimizeVar<?>>> getRegistry() {
        // Returns the live static map itself, not a copy.
        return registry;
    }

    // XOR-decodes an obfuscated string constant.
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 127;
                    break;
                case 1:
                    key = 90;
                    break;
                case 2:
                    key = 60;
                    break;
                case 3:
                    key = 40;
                    break;
                default:
                    key = 55;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars).intern();
    }
}
