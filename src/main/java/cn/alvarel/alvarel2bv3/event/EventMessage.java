package cn.alvarel.alvarel2bv3.event;

import android.os.Bundle;

/**
 * EventBus message: a code telling what happened and an optional bundle of data.
 */
public class EventMessage {

    private final int code;
    private final Bundle bundle;

    public EventMessage(int code, Bundle bundle) {
        this.code = code;
        this.bundle = bundle;
    }

    public int getCode() {
        return code;
    }

    public Bundle getBundle() {
        return bundle;
    }
}
