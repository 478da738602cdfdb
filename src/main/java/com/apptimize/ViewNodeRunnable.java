/*
 * Builds an indexed property bag for a fragment from a fixed decoded name, the fragment's runtime
 * class and its position, and attaches it to the root screen state using the match tree of the
 * listener's tracker.
 */
package com.apptimize;

class ViewNodeRunnable extends LabeledRunnable {
    final ObjectIndexListener listener;
    final Object fragment;
    final int pos;
    final ScreenState rootNode;
    static {
        // Decode the string constant with a rotating XOR key.
        char[] chars = "".toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 110;
                    break;
                case 1:
                    key = 126;
                    break;
                case 2:
                    key = 26;
                    break;
                case 3:
                    key = 48;
                    break;
                default:
                    key = 30;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        // Assigning the blank final declared below is legal because a static initialiser may
        // assign, though not read by simple name, a field declared later.
        decodedText = new String(chars).intern();
    }
    private static final String decodedText;
    ViewNodeRunnable(ObjectIndexListener listener, Object fragment, int pos, ScreenState rootNode) { 
        super();
        this.listener = listener;
        this.fragment = fragment;
        this.pos = pos;
        this.rootNode = rootNode;
     }
    public void run() { 
        // fragment must be non-null because getClass is called on it; the third argument is always
        // passed as null.
        PropertyBag node = PropertyBagFactory.createIndexed(ViewNodeRunnable.decodedText, fragment.getClass(), null, Integer.valueOf(pos));
        rootNode.attach(node, listener.tracker.matchTree);
    }
}
