package cn.alvarel.alvarel2bv3.pu;

import push.vendor.PushVendor;

/**
 * Gives the push vendor the app's id and key before the client starts.
 */
public class PushInitializer {

    public static void init(String appId, String appKey) {
        PushVendor.configure(appId, appKey);
    }
}
