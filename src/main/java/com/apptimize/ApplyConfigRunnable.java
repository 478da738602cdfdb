package com.apptimize;

import java.util.List;

class ApplyConfigRunnable extends LabeledRunnable {
    final ScreenTracker viewTracker;
    final boolean applyImmediately;
    static {
        // Decode the string constant with a rotating XOR key.
        char[] chars = "".toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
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
        logMessage = new String(chars).intern();
    }
    private static final String logMessage;
    ApplyConfigRunnable(ScreenTracker viewTracker, boolean applyImmediately) { 
        super();
        this.viewTracker = viewTracker;
        this.applyImmediately = applyImmediately;
     }
    public void run() {
        List visualRules = viewTracker.config.getSnapshot().getVisualRules();
        if (!viewTracker.cache.isCached(visualRules)) {
            Logger.error(ScreenTracker.simpleName, ApplyConfigRunnable.logMessage);
            return;
        }
        viewTracker.matchTree.update(visualRules);
        if (applyImmediately) {
            viewTracker.scheduler.execute(new ApplyChangesRunnable(this));
        }
    }
}
