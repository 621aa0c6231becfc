/* Stand-in for the com.cjj MaterialRefreshLayout library (not served by any registry): small replacement with
   the members this app calls, not the real library. */
package com.cjj;

public abstract class MaterialRefreshListener {

    public void onfinish() {
    }

    public abstract void onRefresh(MaterialRefreshLayout materialRefreshLayout);

    public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
    }
}
