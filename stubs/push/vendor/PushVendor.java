/*
 * Stand-in for the push vendor's SDK behind cn.alvarel.alvarel2bv3.pu (a vendor service that can't be had
 * here). It registers nothing by itself: there is no registration id until a test gives one, and a test
 * delivers messages and notification taps through deliver / tap.
 */
package push.vendor;

import android.content.Context;
import android.os.Bundle;

import cn.alvarel.alvarel2bv3.pu.PushCallback;

public class PushVendor {

    private static String registrationId;
    private static boolean enabled = true;
    private static PushCallback callback;

    public static void configure(String appId, String appKey) {
    }

    public static void start(Context context, boolean debug, PushCallback pushCallback) {
        callback = pushCallback;
        if (registrationId != null) {
            callback.onRegister(registrationId);
        }
    }

    public static String getRegistrationId() {
        return registrationId;
    }

    public static void setRegistrationId(String id) {
        registrationId = id;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static void deliver(Bundle extras) {
        if (enabled && callback != null) {
            callback.onMessage(extras);
        }
    }

    public static void tap(Bundle extras) {
        if (callback != null) {
            callback.onNotificationClicked(extras);
        }
    }
}
