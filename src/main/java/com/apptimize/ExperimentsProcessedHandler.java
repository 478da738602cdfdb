/*
 * Marks experiment processing as done: it logs a message, sets the shared
 * Apptimize.experimentsProcessed flag and then notifies through Apptimize.
 */
package com.apptimize;

class ExperimentsProcessedHandler implements Apptimize.OnExperimentsProcessedListener {
    final ConfigHolder holder;
    private static final String message = decode("");

    ExperimentsProcessedHandler(ConfigHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onExperimentsProcessed() {
        Logger.info(Apptimize.logTag, message);
        // The flag is set before notification, so anything run by notifyExperimentsProcessed
        // already sees it as true.
        Apptimize.experimentsProcessed.set(true);
        Apptimize.notifyExperimentsProcessed();
    }

    // XOR-decodes an obfuscated string constant.
    private static String decode(String text) {
        // Each character is XORed with a key picked by its index modulo 5, cycling through five
        // keys. The result is interned.
        char[] chars = text.toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 109;
                    break;
                case 1:
                    key = 82;
                    break;
                case 2:
                    key = 9;
                    break;
                case 3:
                    key = 4;
                    break;
                default:
                    key = 101;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars).intern();
    }
}
