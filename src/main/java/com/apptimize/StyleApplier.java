/*
 * Activity callback that reapplies the owner's stored styles to every screen state of the host. It
 * does so only while the host's match tree still reports the style version the owner recorded.
 */
package com.apptimize;

import android.app.Activity;

class StyleApplier extends ActivityTask {
    final StyleOwner owner;

    StyleApplier(StyleOwner owner) {
        this.owner = owner;
    }

    @Override
    public void onActivity(Activity a) {
        int flag = ScreenTracker.debugFlag;

        if (!JsonUtil.valuesEqual(owner.host.matchTree.firstKey(), owner.styleVersion)) {
            return;
        }

        // The tree is updated before the loop, so each state is applied against the new styles.
        owner.host.matchTree.update(owner.styles);

        for (ScreenState state : owner.host.getAllStates()) {
            state.apply(owner.host.matchTree);
            if (flag != 0) {
                break;
            }
        }
    }
}
