package com.apptimize;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Messenger;

/** The SDK's service (declared in the app's manifest): the app's other processes bind it to reach the SDK. */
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
