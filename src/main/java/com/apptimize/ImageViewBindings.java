/*
 * Registers two ImageView bindings with a BindingRegistry: a boolean binding tied to an ImageView
 * method found by reflection, and a drawable binding whose converter and source both come from the
 * DrawableCache and which is also given an alias for the Drawable type. Binding names and method
 * names come from the STRINGS table that decode builds when the class loads.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class ImageViewBindings {
    private static final String[] STRINGS = {
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode("")
    };

    /**
     * Decodes an entry of the string table.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int key;
            // The key repeats every five characters by position: index 7 gives 7 % 5 = 2, so that
            // character is XORed with 48.
            switch (index % 5) {
                case 0:
                    key = 53;
                    break;
                case 1:
                    key = 112;
                    break;
                case 2:
                    key = 48;
                    break;
                case 3:
                    key = 21;
                    break;
                default:
                    key = 92;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        // Interning makes equal decoded entries share one String instance.
        return new String(chars).intern();
    }

    public static void bindImageDrawable(final BindingRegistry bindingRegistry, final DrawableCache drawableCache) {
        // The boolean binding pairs a Boolean converter with the ImageView method that findMethod
        // locates from boolean.class and three table names.
        bindingRegistry.registerWithMethod(Binding.create(
            STRINGS[3],
            BindingTypeNames.enabled,
            TypeHelper.converterFor(Boolean.class),
            ReflectionHelper.findMethod(ImageView.class, boolean.class, STRINGS[5], STRINGS[6], STRINGS[2]))
        );

        // createSource is called twice, so the converter and the DrawableSource each get the
        // source returned by their own call.
        bindingRegistry.register(
            Binding.create(
                STRINGS[4],
                ImageConverters.IMAGE_TYPE,
                ImageConverters.converterFor(drawableCache.createSource()),
                new DrawableSource(
                    drawableCache.createSource(),
                    ReflectionHelper.findMethod(
                        ImageView.class,
                        Drawable.class,
                        STRINGS[8],
                        STRINGS[1],
                        STRINGS[7]
                    )
                )
            )
        ).addAlias(bindingRegistry, STRINGS[0], Drawable.class);
    }
}
