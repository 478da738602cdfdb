/*
 * Forwards enrollment and unenrollment callbacks to EnrollmentTracker's static notify methods. It
 * passes the tracker given at construction along with the experiment and, for unenrollment, the
 * reason.
 */
package com.apptimize;

class ListenerAdapter implements EnrollmentListener {
    final EnrollmentTracker tracker;

    ListenerAdapter(EnrollmentTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onEnrolled(ConfigEntry experiment) {
        EnrollmentTracker.notifyEnrolled(this.tracker, experiment);
    }

    @Override
    public void onUnenrolled(ConfigEntry experiment, Apptimize.UnenrollmentReason reason) {
        EnrollmentTracker.notifyUnenrolled(this.tracker, experiment, reason);
    }
}
