/*
 * Holds an item's root view and caches child views looked up by id.
 */
package cn.alvarel.alvarel2bv3.widget.refresh;

import android.support.annotation.IdRes;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    protected View rootView;
    protected final SparseArray<View> views = new SparseArray<>();

    public BaseViewHolder(View rootview){
        super(rootview);
        this.rootView = rootview;
    }

    public static BaseViewHolder of(View rootView){
        return new BaseViewHolder(rootView);
    }

    // 按id查找view并缓存
    public <T extends View> T findView(@IdRes int id){
        View view = views.get(id);// 复用已缓存的view
        // A null result is stored too, but because get then returns null again, the lookup is
        // simply repeated.
        if(view == null){
            view = rootView.findViewById(id);
            views.put(id,view);
        }

        // Unchecked cast: if the caller expects the wrong view type, a ClassCastException occurs
        // at the call site.
        return (T)view;
    }

    public View getRootView(){
        return rootView;
    }
}
