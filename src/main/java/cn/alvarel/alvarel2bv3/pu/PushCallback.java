package cn.alvarel.alvarel2bv3.pu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.alvarel.alvarel2bv3.activity.LauncherActivity_;
import cn.alvarel.alvarel2bv3.pu.utils.PushLogger;

/**
 * What the app does with what the push vendor delivers: a registration id, an unread count carried by a
 * message ("total_num"), and a tapped notification, which opens the app on the screen the bundle names
 * (LauncherActivity reads its "jpush" key).
 */
public class PushCallback {

    private final Context context;

    public PushCallback(Context context) {
        this.context = context.getApplicationContext();
    }

    public void onRegister(String registrationId) {
        PushLogger.log("registered: " + registrationId);
    }

    public void onMessage(Bundle extras) {
        if (extras.containsKey("total_num")) {
            TotalNumStore.instance.setTotalNum(extras.getInt("total_num"));
        }
    }

    public void onNotificationClicked(Bundle extras) {
        Intent intent = new Intent(context, LauncherActivity_.class);
        intent.putExtra("bundle", extras);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
