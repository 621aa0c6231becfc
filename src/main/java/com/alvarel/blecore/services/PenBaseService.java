package com.alvarel.blecore.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * A service that talks to a smart pen; bound through PenServiceBinder.
 */
public abstract class PenBaseService extends Service {

    private final IBinder binder = new PenServiceBinder();

    public class PenServiceBinder extends Binder {
        public PenBaseService getService() {
            return PenBaseService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public abstract String getServiceName();
}
