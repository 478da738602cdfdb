package com.apptimize;

import android.app.Activity;

class StyleApplier extends ActivityAdapter {
    final StyleOwner owner;

    StyleApplier(StyleOwner owner) {
        this.owner = owner;
    }

    @Override
    public void onActivity(Activity a) {
        int flag = ViewTracker2.debugFlag;

        if (!JsonUtil.valuesEqual(owner.host.styleSheet.getVersion(), owner.styleVersion)) {
            return;
        }

        owner.host.styleSheet.setStyles(owner.styles);

        for (StyleListener listener : owner.host.getStyleListeners()) {
            listener.onStyleChanged(owner.host.styleSheet);
            if (flag != 0) {
                break;
            }
        }
    }
}
