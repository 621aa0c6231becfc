/*
 * Inflates the exercise list layout and binds the refresh layout, state view and recycler view
 * fields of KeTangLianXiFragment. onCreate registers this fragment with its own notifier.
 * onViewCreated fires it, so onViewChanged fills the fields by id from the kept content view
 * before the parent's onActivityCreated reads them. onDestroyView clears them after the parent's
 * teardown.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import com.cjj.MaterialRefreshLayout;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class KeTangLianXiFragment_
        extends KeTangLianXiFragment
        implements HasViews, OnViewChangedListener {

    private View contentView;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this fragment's notifier only around init_ makes
        // registerOnViewChangedListener attach to it. The earlier notifier is restored right
        // after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        this.init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Yields null before onCreateView and after onDestroyView.
        return (contentView == null? null : ((T) contentView.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        // KeTangLianXiFragment does not override onCreateView, so the default null result leads to
        // inflating fragment_ketang_lianxi here.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_ketang_lianxi, container, false);
        }
        return contentView;
    }

    @Override
    public void onDestroyView() {
        // The parent's teardown runs first, and only then are the view and bound fields set to
        // null.
        super.onDestroyView();
        contentView = null;
        this.refreshLayout = null;
        this.stateView = null;
        this.recyclerView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The ids match the parent's @ViewById annotations, so each field holds the view from this
        // fragment's own content view.
        this.refreshLayout = ((MaterialRefreshLayout) hasViews.internalFindViewById(R.id.ketang_list_refresh));
        this.stateView = ((MultiStateView) hasViews.internalFindViewById(R.id.lianxi_index_mv));
        this.recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.lianxi_index_rv));
    }

}
