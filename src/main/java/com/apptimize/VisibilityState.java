/*
 * Four states in ordinal order NONE, CREATED, BACKGROUND, FOREGROUND.
 */
package com.apptimize;

/**
 * The app's last visibility as ActivityTracker replays it to a new listener.
 */
enum VisibilityState {
    NONE,
    CREATED,
    BACKGROUND,
    FOREGROUND
}
