/*
 * Registers value bindings for RatingBar with a binding registry. Each binding pairs a name from
 * the string table, a type name, a converter and a RatingBar method found by reflection from a
 * parameter type and one or more names. Two of the bindings are numeric with float converters, and
 * each is also registered under an integer-typed alias; the other two go through
 * registerWithMethod, one with an integer value adapter and one with a Boolean converter. The
 * string table is decoded once in the static block before registerBindings can run.
 */
package com.apptimize;

import android.widget.RatingBar;

public class RatingBarBindings {
    private static final String[] STRINGS;

    static {
        // Twelve entries, each used by fixed index in registerBindings.
        String[] values = new String[]{"", "", "", "", "", "", "", "", "", "", "", ""};
        for(int index = 0; index < values.length; index++) {
            char[] chars = values[index].toCharArray();
            int position = 0;
            // each character is XORed with a key picked by its position
            while(position < chars.length) {
                int key;
                switch(position % 5) {
                    case 0:
                        key = 20;
                        break;
                    case 1:
                        key = 64;
                        break;
                    case 2:
                        key = 68;
                        break;
                    case 3:
                        key = 98;
                        break;
                    default:
                        key = 20;
                        break;
                }
                chars[position] = (char)(chars[position] ^ key);
                position++;
            }
            values[index] = new String(chars).intern();
        }
        STRINGS = values;
    }

    /**
     * Calls registry methods in a fixed order; each findMethod lookup runs at registration time.
     */
    public static void registerBindings(BindingRegistry registry) {
        registry.registerWithMethod(Binding.create(STRINGS[0], BindingTypeNames.NUMERIC, new IntValueAdapter(), ReflectionHelper.findMethod(RatingBar.class, Integer.TYPE, STRINGS[7])));
        registry.register(Binding.create(STRINGS[2], BindingTypeNames.NUMERIC, new FloatNumberConverter(), ReflectionHelper.findMethod(RatingBar.class, Float.TYPE, STRINGS[11]))).addAlias(registry, STRINGS[3], Integer.TYPE);
        registry.register(Binding.create(STRINGS[6], BindingTypeNames.NUMERIC, new FloatNumberConverter(), ReflectionHelper.findMethod(RatingBar.class, Float.TYPE, STRINGS[8]))).addAlias(registry, STRINGS[10], Integer.TYPE);
        registry.registerWithMethod(Binding.create(STRINGS[9], BindingTypeNames.BOOLEAN, TypeHelper.converterFor(Boolean.class), ReflectionHelper.findMethod(RatingBar.class, Boolean.TYPE, STRINGS[5], STRINGS[1], STRINGS[4])));
    }
}
