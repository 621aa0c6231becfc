/*
 * Delivers text messages sent as broadcasts to fragments. onCreate registers a receiver on the
 * host activity for one action. The receiver takes the "message" extra and passes non-empty values
 * to the subclass through onMessageReceived. onDestroy unregisters it, so delivery spans the
 * fragment's lifetime.
 */
package cn.alvarel.alvarel2bv3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import cn.alvarel.alvarel2bv3.fragment.BaseFragment;

public abstract class BaseCommuncationFragment extends BaseFragment {
    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //注册消息广播接收者
        IntentFilter intentFilter = new IntentFilter("cn.alvarel.alvarel2b.WEBSOCKET_ACTION");
        // The receiver is tied to the activity, so the fragment must be attached here.
        getActivity().registerReceiver(messageReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(messageReceiver);
    }

    /**
     * Field initializers run at construction, so the receiver exists before onCreate registers it.
     */
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("cn.alvarel.alvarel2b.WEBSOCKET_ACTION".equals(action)) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    String message = bundle.getString("message");
                    // Null and empty messages are dropped, so subclasses never receive either.
                    if (message != null &&
                            !"".equals(message)) {
                        onMessageReceived(message);
                    }
                }
            }
        }
    };

    protected abstract void onMessageReceived(String message);
}
