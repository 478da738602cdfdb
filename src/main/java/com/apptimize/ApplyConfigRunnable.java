/*
 * Reads the visual rules from the screen tracker's current config snapshot and feeds them into the
 * match tree only if the tracker's cache already holds them. Otherwise it logs an error and
 * returns without touching the match tree. When the runnable was built with applyImmediately, it
 * then queues an ApplyChangesRunnable on the tracker's scheduler, so changes are applied after the
 * tree update.
 */
package com.apptimize;

import java.util.List;

class ApplyConfigRunnable extends LabeledRunnable {
    final ScreenTracker screenTracker;
    final boolean applyImmediately;
    static {
        // Decode the string constant with a rotating XOR key.
        char[] chars = "".toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            // The key for each character is picked by its index mod 5, so the five keys repeat in
            // order; index 7, for instance, takes the case-2 key because 7 % 5 = 2.
            switch (i % 5) {
                case 0:
                    key = 64;
                    break;
                case 1:
                    key = 42;
                    break;
                case 2:
                    key = 26;
                    break;
                case 3:
                    key = 57;
                    break;
                default:
                    key = 49;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        // Assigning the blank final declared below is legal because a static initialiser may
        // assign, though not read by simple name, a field declared later.
        logMessage = new String(chars).intern();
    }
    private static final String logMessage;
    ApplyConfigRunnable(ScreenTracker screenTracker, boolean applyImmediately) { 
        super();
        this.screenTracker = screenTracker;
        this.applyImmediately = applyImmediately;
     }
    public void run() {
        List visualRules = screenTracker.config.getSnapshot().getVisualRules();
        if (!screenTracker.cache.isCached(visualRules)) {
            Logger.error(ScreenTracker.simpleName, ApplyConfigRunnable.logMessage);
            return;
        }
        screenTracker.matchTree.update(visualRules);
        if (applyImmediately) {
            screenTracker.scheduler.execute(new ApplyChangesRunnable(this));
        }
    }
}
