package com.apptimize;

/** The delayed part of Listener.finish(): refreshes the dashboard's screen if the same activity is still current. */
class ScheduledPost implements Runnable {
    final SchedulePostTask parent;

    ScheduledPost(SchedulePostTask parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        Listener listener = parent.outer;
        parent.scheduler.post(new ActivityVerifyTask(new ActivityVerifier(listener, parent.scheduler.getActivity())));
    }
}
