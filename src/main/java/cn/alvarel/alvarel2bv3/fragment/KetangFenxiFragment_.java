/*
 * Generated subclass that binds the parent's annotated view fields. onCreate installs its own
 * notifier and registers as listener around super.onCreate, then restores the previous one;
 * onCreateView inflates the layout if the parent supplies none; onViewCreated fires the notifier,
 * whose onViewChanged looks each view up in rootView. This happens before onActivityCreated, where
 * the parent uses the views, and onDestroyView clears them so no destroyed view is held.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import com.cjj.MaterialRefreshLayout;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class KetangFenxiFragment_
    extends KetangFenxiFragment
    implements HasViews, OnViewChangedListener
{

    private View rootView;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration in init_ goes to whichever notifier is current, so this swap makes the
        // fragment listen on its own notifier; the old one is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Before onCreateView or after onDestroyView there is no view tree, so lookups return
        // null.
        if (rootView == null) {
            return null;
        }
        return ((T)(rootView.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_ketangfenxi, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        // Clears every bound view so the fragment holds no reference to the destroyed view tree;
        // they are bound again on the next onViewCreated.
        multiStateView = null;
        refreshLayout = null;
        recordRecycler = null;
        studentRecycler = null;
        dateLayout = null;
        dateText = null;
        studentText = null;
        typeLayout = null;
        typeText = null;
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
        multiStateView = ((MultiStateView) hasViews.internalFindViewById(R.id.ktfx_multistateview));
        refreshLayout = ((MaterialRefreshLayout) hasViews.internalFindViewById(R.id.ktfx_materialLayout));
        recordRecycler = ((RecyclerView) hasViews.internalFindViewById(R.id.ktfx_recycle));
        studentRecycler = ((RecyclerView) hasViews.internalFindViewById(R.id.ktfx_stu_recycle));
        dateLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.ktfx_riqi_layout));
        dateText = ((TextView) hasViews.internalFindViewById(R.id.ktfx_riqi));
        studentText = ((TextView) hasViews.internalFindViewById(R.id.ktfx_xuesheng));
        typeLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.ktfx_quanbu_layout));
        typeText = ((TextView) hasViews.internalFindViewById(R.id.ktfx_quanbu));
    }

}
