package com.apptimize;

/**
 * Ends a fetch of one image that another process asked for.
 */
class RefetchCallback implements Callback {
    final ImageCache2 owner;

    RefetchCallback(ImageCache2 owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess() {
        Logger.verbose(ImageCache2.tag, "Image fetched again");
    }

    @Override
    public void onFailure() {
        Logger.debug(ImageCache2.tag, "Image could not be fetched again");
    }
}
