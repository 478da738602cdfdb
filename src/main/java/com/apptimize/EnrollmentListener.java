/*
 * Callbacks that EnrollmentTracker invokes on Apptimize.enrollmentListener when one is set.
 */
package com.apptimize;

/**
 * Told when the user is enrolled in an experiment, and when and why the user leaves one.
 */
public interface EnrollmentListener {
    void onEnrolled(ConfigEntry experiment);

    void onUnenrolled(ConfigEntry experiment, Apptimize.UnenrollmentReason reason);
}
