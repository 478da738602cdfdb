/*
 * Registers one binding on CompoundButton with a Boolean converter; its property name and the
 * setter name it looks up come from two strings that the static initializer decodes once.
 */
package com.apptimize;

import android.widget.CompoundButton;

public class CheckedBindingModule {
    public static void register(BindingRegistry registry) {
        // Calling a static method makes Java finish class initialization first, so strings is
        // always filled before register reads it.
        registry.register(Binding.create(
                strings[1],
                BindingTypeNames.DEFAULT,
                TypeHelper.converterFor(Boolean.class),
                ReflectionHelper.findMethod(CompoundButton.class, boolean.class, strings[0]))
        );
    }

    private static final String[] strings;

    static {
        String[] decoded = new String[2];
        decoded[0] = decode("");
        decoded[1] = decode("");
        strings = decoded;
    }

    // Strings are stored XOR-ed with a key that repeats every five characters
    private static String decode(String encoded) {
        // Each character is XORed with the key for its position mod 5 (position 7 uses the key for
        // case 2), so running decode twice returns the input.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 14;
                    break;
                case 1:
                    key = 25;
                    break;
                case 2:
                    key = 110;
                    break;
                case 3:
                    key = 64;
                    break;
                default:
                    key = 54;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // intern returns the pooled instance, so equal decoded strings are the same object.
        return new String(chars).intern();
    }
}
