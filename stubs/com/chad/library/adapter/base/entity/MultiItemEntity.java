/* Stand-in for the com.chad.library BaseRecyclerViewAdapterHelper library (not served by any registry):
   small replacement with the members this app calls, not the real library. */
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
