/*
 * Supplies the IBinder of the service's messenger, reading it from the service each time provide()
 * runs.
 */
package com.apptimize;

import android.os.IBinder;

class ServiceBinderTask extends Provider<IBinder> {
    final ApptimizeService service;

    ServiceBinderTask(ApptimizeService apptimizeService) {
        this.service = apptimizeService;
    }

    @Override
    public IBinder provide() {
        return this.service.messenger.getBinder();
    }
}
