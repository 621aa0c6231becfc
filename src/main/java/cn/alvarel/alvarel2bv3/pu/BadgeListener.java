package cn.alvarel.alvarel2bv3.pu;

/**
 * Told when the number of unread messages changes.
 */
public interface BadgeListener {

    void onCountChanged(int badgeCount);
}
