/*
 * Only logs the outcome of a refetch under DrawableCache's tag: verbose level on success, debug
 * level on failure.
 */
package com.apptimize;

/**
 * Ends a fetch of one image that another process asked for.
 */
class RefetchCallback implements Callback {
    final DrawableCache owner;

    RefetchCallback(DrawableCache owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess() {
        Logger.verbose(DrawableCache.tag, "Image fetched again");
    }

    @Override
    public void onFailure() {
        Logger.debug(DrawableCache.tag, "Image could not be fetched again");
    }
}
