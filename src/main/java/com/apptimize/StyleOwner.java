/*
 * Callback carrying a style version and its rules for a ScreenTracker. On success it queues a
 * StyleApplier built from itself on the tracker's scheduler. On failure it only logs a warning,
 * and nothing is applied.
 */
package com.apptimize;

import java.util.List;

/**
 * Styles sent by the editor, waiting for their images; then applied to the current activity.
 */
class StyleOwner implements Callback {
    final ScreenTracker host;
    final Integer styleVersion;
    final List<VisualRule> styles;

    StyleOwner(ScreenTracker host, Integer styleVersion, List<VisualRule> styles) {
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
        Logger.warn(ScreenTracker.simpleName, "The images of the styles did not load");
    }
}
