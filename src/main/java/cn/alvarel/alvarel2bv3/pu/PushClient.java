package cn.alvarel.alvarel2bv3.pu;

import android.content.Context;

import cn.alvarel.alvarel2bv3.pu.utils.PushLogger;
import cn.alvarel.alvarel2bv3.pu.utils.RomUtil;
import cn.alvarel.alvarel2bv3.pu.utils.Target;
import push.vendor.PushVendor;

/**
 * The app's push client: one vendor channel chosen by the phone's ROM, its registration id, and push on/off.
 */
public class PushClient {

    private static PushClient instance;

    private final Target channel;
    private final PushCallback callback;

    private PushClient(Target channel, PushCallback callback) {
        this.channel = channel;
        this.callback = callback;
    }

    public static synchronized void init(Context context, boolean debug, PushCallback callback) {
        instance = new PushClient(RomUtil.getTarget(), callback);
        PushVendor.start(context.getApplicationContext(), debug, callback);
        PushLogger.log("push channel: " + instance.channel);
    }

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) {
            init(context, false, new PushCallback(context));
        }
        return instance;
    }

    public String getRegistrationId() {
        return PushVendor.getRegistrationId();
    }

    public Target getChannel() {
        return channel;
    }

    public static void openPush(Context context) {
        PushVendor.setEnabled(true);
    }

    public static void closePush(Context context) {
        PushVendor.setEnabled(false);
    }
}
