/*
 * Installs MethodHook instances through CompatHelper on one method of Throwable and one public
 * method of Thread, each looked up by name. A method missing on the running platform only logs a
 * warning, and the second hook is still tried when the first lookup fails.
 */
package com.apptimize;

public class ThreadHookInstaller {
    static final String simpleName = ThreadHookInstaller.class.getSimpleName();

    public static void installHooks() {
        try {
            // getDeclaredMethod finds only methods declared on Throwable itself, while getMethod
            // below also accepts inherited public ones.
            CompatHelper.registerHook(Throwable.class.getDeclaredMethod(CompatHelper.selectedTag), new MethodHook(null));
        } catch (NoSuchMethodException e) {
            Logger.warn(simpleName, strings[2]);
        }

        try {
            CompatHelper.registerHook(Thread.class.getMethod(strings[0]), new MethodHook(null));
        } catch (NoSuchMethodException e) {
            Logger.warn(simpleName, strings[1]);
        }
    }

    private static final String[] strings;

    // Decodes the obfuscated string table.
    static {
        String[] encoded = {"", "", ""};
        String[] decoded = new String[3];
        int[] key = {7, 81, 79, 56, 23};
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            int i = 0;
            while (i < chars.length) {
                chars[i] = (char) (chars[i] ^ key[i % 5]);
                i++;
            }
            decoded[n] = new String(chars).intern();
        }
        strings = decoded;
    }
}
