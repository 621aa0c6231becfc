/*
 * Callback that receives the position of a long-pressed item.
 */
package cn.alvarel.alvarel2bv3.adapter.listener;

public interface OnAnswerScoreListener {
    void onItemLongClick(int position);
}
