/*
 * Holds the numeric id of one winner or instant update as an immutable value that only this
 * package can create and anyone can read through getId.
 */
package com.apptimize;

/**
 * A winner or instant update that the processed config applies to the user.
 */
public class ApptimizeInstantUpdateOrWinnerInfo {
    private final long id;

    ApptimizeInstantUpdateOrWinnerInfo(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
