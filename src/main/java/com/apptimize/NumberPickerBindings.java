/*
 * Registers two integer bindings for NumberPicker. Each binding pairs a name from the strings
 * table with an IntValueAdapter and an int-taking NumberPicker method found by reflection. The
 * table is filled when the class loads, before registerBindings can run.
 */
package com.apptimize;

import android.widget.NumberPicker;

@SuppressWarnings("WeakerAccess")
public class NumberPickerBindings {

    /**
     * Filled by static initialization, so decode runs once per entry; registerBindings uses all
     * four indices.
     */
    private static final String strings[] = new String[]{
        decode(""),
        decode(""),
        decode(""),
        decode(""),
    };

    // Strings are stored XOR-encoded and decoded once on class load
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            // The key cycles through five values by position, so characters 0, 5 and 10 share a
            // key and character 7 uses the key for position 2. XOR with the same key undoes
            // itself, so one routine both encodes and decodes.
            switch (i % 5) {
                case 0:
                    key = 30;
                    break;
                case 1:
                    key = 43;
                    break;
                case 2:
                    key = 6;
                    break;
                case 3:
                    key = 82;
                    break;
                default:
                    key = 18;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        // Interned so equal decoded names share one String instance.
        return new String(chars).intern();
    }

    /**
     * The first registration pairs strings[3] with the method named by strings[1], and the second
     * pairs strings[0] with strings[2].
     */
    public static void registerBindings(BindingRegistry bindingRegistry) {
        bindingRegistry.registerWithMethod(
                Binding.create(
                        strings[3],
                        BindingTypeNames.INTEGER,
                        new IntValueAdapter(),
                        ReflectionHelper.findMethod(NumberPicker.class, int.class, strings[1])
                )
        );
        bindingRegistry.registerWithMethod(
                Binding.create(
                        strings[0],
                        BindingTypeNames.INTEGER,
                        new IntValueAdapter(),
                        ReflectionHelper.findMethod(NumberPicker.class, int.class, strings[2])
                )
        );
    }
}
