/*
 * Callback that receives the position of a clicked item.
 */
package cn.alvarel.alvarel2bv3.adapter.listener;

public interface OnItemClickListener {
    void onItemClick(int position);
}
