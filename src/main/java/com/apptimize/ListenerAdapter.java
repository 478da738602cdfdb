package com.apptimize;

class ListenerAdapter implements EnrollmentListener {
    final EnrollmentTracker outer;

    ListenerAdapter(EnrollmentTracker outer) {
        this.outer = outer;
    }

    @Override
    public void onEnrolled(ConfigEntry experiment) {
        EnrollmentTracker.notifyEnrolled(this.outer, experiment);
    }

    @Override
    public void onUnenrolled(ConfigEntry experiment, Apptimize.UnenrollmentReason reason) {
        EnrollmentTracker.notifyUnenrolled(this.outer, experiment, reason);
    }
}
