/*
 * Abstract RecyclerView adapter base whose items bind to BaseViewHolder.
 */
package cn.alvarel.alvarel2bv3.widget.refresh;

import android.support.v7.widget.RecyclerView;

public abstract class BaseAdapter extends RecyclerView.Adapter<BaseViewHolder> {

}
