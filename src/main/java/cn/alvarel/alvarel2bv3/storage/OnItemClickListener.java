package cn.alvarel.alvarel2bv3.storage;

/**
 * Click on the item at a position of a list.
 */
public interface OnItemClickListener {

    void onItemClick(int position);
}
