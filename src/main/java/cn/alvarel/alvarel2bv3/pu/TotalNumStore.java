package cn.alvarel.alvarel2bv3.pu;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the number of unread messages that pushes report, and tells the listeners when it changes.
 */
public class TotalNumStore {

    public static final TotalNumStore instance = new TotalNumStore();

    private final List<BadgeListener> listeners = new ArrayList<>();
    private int totalNum;

    public synchronized void register(BadgeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized int getTotalNum() {
        return totalNum;
    }

    public synchronized void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
        for (BadgeListener listener : listeners) {
            listener.onCountChanged(totalNum);
        }
    }

    public void clearCount() {
        setTotalNum(0);
    }
}
