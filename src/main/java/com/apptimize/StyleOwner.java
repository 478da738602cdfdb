package com.apptimize;

import java.util.List;

/**
 * Styles sent by the editor, waiting for their images; then applied to the current activity.
 */
class StyleOwner implements Callback {
    final ViewTracker2 host;
    final Integer styleVersion;
    final List<VisualRule> styles;

    StyleOwner(ViewTracker2 host, Integer styleVersion, List<VisualRule> styles) {
        this.host = host;
        this.styleVersion = styleVersion;
        this.styles = styles;
    }

    @Override
    public void onSuccess() {
        host.scheduler.execute(new StyleApplier(this));
    }

    @Override
    public void onFailure() {
        Logger.warn(ViewTracker2.simpleName, "The images of the styles did not load");
    }
}
