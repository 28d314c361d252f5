package com.apptimize;

// Told by ExperimentSnapshot.diffAndNotify which experiments were entered and left.
interface EnrollmentNotifier {
    void onEnrolled(Experiment experiment);

    void onUnenrolled(Experiment experiment, Apptimize.UnenrollmentReason reason);
}
