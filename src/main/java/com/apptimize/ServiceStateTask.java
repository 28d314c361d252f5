/*
 * Task that, while holding the service's lock, starts an idle service or stops an active one, and
 * schedules its timeout on the service's timer.
 */
package com.apptimize;

/* package */ class ServiceStateTask implements EventListener {

    final ServiceBase service;

    ServiceStateTask(ServiceBase service) {
        this.service = service;
    }

    @Override
    public void run() {
        synchronized (service) {
            if (service.state == ServiceState.IDLE) {
                service.state = ServiceState.STARTING;
                service.startWork();
                // When StateFlags.mode is zero, the run ends right after starting; otherwise the
                // ACTIVE check below still runs.
                if (StateFlags.mode == 0) {
                    return;
                }
            }
            if (service.state == ServiceState.ACTIVE) {
                service.stopWork();
            }
        }
    }

    @Override
    public void scheduleTimeout() {
        service.timer.schedule(5L);
    }
}
