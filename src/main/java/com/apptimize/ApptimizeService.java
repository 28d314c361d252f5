package com.apptimize;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Messenger;

/**
 * The SDK's service (declare it in the app's manifest). The app's other processes bind it and exchange
 * messages with the SDK set up in the process that it runs in.
 */
public class ApptimizeService extends Service {
    static final String TAG = ApptimizeService.class.getSimpleName();
    Messenger messenger;

    @Override
    public IBinder onBind(Intent intent) {
        if (messenger == null && Apptimize.getInstance() != null) {
            messenger = new MessengerTask(this).provide();
        }
        return messenger == null ? null : new ServiceBinderTask(this).provide();
    }
}
