package cn.alvarel.alvarel2bv3.event;

import android.os.Bundle;

/**
 * EventBus event of the pen recording screen (e.g. 20002 pen colour, 20003 pen weight chosen).
 */
public class BusEvent {

    public int code;
    public Bundle bundle;

    public BusEvent(int code, Bundle bundle) {
        this.code = code;
        this.bundle = bundle;
    }
}
