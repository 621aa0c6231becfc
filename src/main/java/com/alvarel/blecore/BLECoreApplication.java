/*
 * Application subclass that starts and binds the pen BLE service and holds on to the bound service
 * for the rest of the app. bindCoreService starts BLECoreService when the running-services list
 * lacks it, then binds using the lazily built intent and connection. The service object arrives
 * later through onServiceConnected, so getPenService returns null until that callback has run, and
 * again after a disconnect.
 */
package com.alvarel.blecore;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.alvarel.blecore.services.BLECoreService;
import com.alvarel.blecore.services.PenBaseService;

public class BLECoreApplication extends Application {
    private static final String TAG = BLECoreApplication.class.getSimpleName();

    /**
     * Set in onCreate, so it is null before the platform creates the application.
     */
    static BLECoreApplication instance;

    /**
     * Result of the last bindService call; it is reset when the service is found not running, so a
     * new bind is attempted.
     */
    public boolean bound = false;
    private PenBaseService penService;
    private Intent serviceIntent;
    private ServiceConnection serviceConnection;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public PenBaseService getPenService() {
        return penService;
    }

    public Intent getServiceIntent() {
        if (serviceIntent == null) {
            serviceIntent = new Intent(this, BLECoreService.class);
        }
        return serviceIntent;
    }

    private ServiceConnection getServiceConnection() {
        if (serviceConnection == null) {
            serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                    // Only callbacks whose component short string contains this class name are
                    // handled; the binder is then cast to PenServiceBinder to reach the service.
                    if (componentName.toShortString().contains("BLECoreService")) {
                        PenBaseService.PenServiceBinder binder = (PenBaseService.PenServiceBinder) iBinder;
                        penService = binder.getService();
                        Log.v(TAG, "onServiceConnected:" + penService.getServiceName());
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName componentName) {
                    if (componentName.toShortString().contains("BLECoreService")) {
                        Log.v(TAG, "onServiceDisconnected");
                        penService = null;
                        // Dropping the connection makes the next getServiceConnection build a
                        // fresh one.
                        serviceConnection = null;
                    }
                }
            };
        }

        return serviceConnection;
    }

    protected void startCoreService() {
        Log.v(TAG, "startBLECoreService");
        startService(getServiceIntent());
    }

    public void bindCoreService() {
        if (!isServiceRunning()) {
            bound = false;
            startCoreService();
        }
        if (!bound) {
            // Cleared so callers see null until the new connection callback delivers the service.
            penService = null;
            bound = bindService(getServiceIntent(), getServiceConnection(), Context.BIND_AUTO_CREATE);
            Log.v(TAG, "bindBLECoreService");
        }
    }

    private boolean isServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo serviceList : manager.getRunningServices(Integer.MAX_VALUE)) {
            // Matches on the fully qualified class name across every running service returned.
            if (serviceList.service.getClassName().compareTo("com.alvarel.blecore.services.BLECoreService") == 0)
                return true;
        }
        return false;
    }
}
