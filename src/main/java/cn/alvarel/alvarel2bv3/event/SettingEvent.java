package cn.alvarel.alvarel2bv3.event;

import android.os.Bundle;

/**
 * EventBus event of the recording-without-pen screen (e.g. 20002 pen colour, 20003 pen weight chosen).
 */
public class SettingEvent {

    public int type;
    public Bundle data;

    public SettingEvent(int type, Bundle data) {
        this.type = type;
        this.data = data;
    }
}
