/*
 * Receives the changed wheel with its previous and new values.
 */
package cn.alvarel.alvarel2bv3.widget.wheelview;

/**
 * 滚轮当前项改变的监听
 */
public interface OnWheelChangedListener {

    void onChanged(WheelView wheel, int oldValue, int newValue);
}
