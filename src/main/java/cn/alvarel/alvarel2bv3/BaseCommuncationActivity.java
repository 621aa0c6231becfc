/*
 * Extends BaseActivity for screens that consume WebSocket traffic. onCreate binds WebSocketService
 * and keeps its instance in service once connected, and onStart registers a receiver for the
 * WEBSOCKET_ACTION broadcast. Each broadcast whose "message" extra is non-empty is logged and
 * passed to the subclass's onMessageReceived. onDestroy unbinds the service and unregisters the
 * receiver.
 */
package cn.alvarel.alvarel2bv3;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import cn.alvarel.alvarel2bv3.service.WebSocketService;
import cn.alvarel.alvarel2bv3.utils.AppLogger;

public abstract class BaseCommuncationActivity extends BaseActivity {

    protected WebSocketService service;

    /**
     * Limits registerReceiver to one call per instance, because onStart runs again each time the
     * screen returns to the foreground.
     */
    private boolean receiverRegistered = false;

    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("cn.alvarel.alvarel2b.WEBSOCKET_ACTION".equals(action)) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    String message = bundle.getString("message");
                    // A broadcast with no extras, no message or an empty string is dropped without
                    // notice.
                    if (message != null &&
                            !"".equals(message)) {
                        AppLogger.logVerbose("BaseCommuncationActivity onReceive = " + message);
                        onMessageReceived(message);
                    }
                }
            }
        }
    };

    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {

            // service stays null until this callback runs, which happens asynchronously after
            // bindService, so code using it must check for null first.
            service = ((WebSocketService.LocalBinder) binder).getService();

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Intent intent = new Intent(this, WebSocketService.class);
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        //注册消息广播接收者
        if (!receiverRegistered) {
            IntentFilter intentFilter = new IntentFilter("cn.alvarel.alvarel2b.WEBSOCKET_ACTION");
            registerReceiver(messageReceiver, intentFilter);
            receiverRegistered = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindService(serviceConnection);
        unregisterReceiver(messageReceiver);
    }

    protected abstract void onMessageReceived(String message);
}
