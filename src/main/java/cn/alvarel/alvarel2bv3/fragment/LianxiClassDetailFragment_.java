/*
 * Extends the class-detail fragment so that it supplies its own root view and fills its view
 * fields from that view. onCreate makes this fragment's notifier the current one just long enough
 * for init_ to register the fragment as a listener. onCreateView keeps the parent's view or
 * inflates fragment_lianxi_class_detail. onViewCreated then fires the notifier, which calls
 * onViewChanged to look up five views by id. onDestroyView nulls the root and those fields.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.os.Bundle;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LianxiClassDetailFragment_
    extends LianxiClassDetailFragment
    implements HasViews, OnViewChangedListener
{

    private View rootView;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current before, so it can be put back;
        // init_ registers with whichever notifier is current, so this swap must come before it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restoring the earlier notifier means later registrations elsewhere are not added to this
        // fragment's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView or after onDestroyView, so any lookup at those times
        // yields null.
        return ((rootView == null)?null:((T) rootView.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        // The parent may build no view of its own; the fallback inflates with attachToRoot false
        // because the fragment manager adds the view to the container.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_lianxi_class_detail, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The fields are cleared only after super returns, so the parent's onDestroyView can still
        // use them.
        super.onDestroyView();
        rootView = null;
        topStatusLayout = null;
        stateView = null;
        topCheckBox = null;
        stemLayout = null;
        listView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding happens after super.onViewCreated, so the view fields are not yet set while the
        // parent's onViewCreated runs.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id gives null, while a view of another type throws ClassCastException here.
        topStatusLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.lianxi_detail_status_top_xuanfu));
        stateView = ((MultiStateView) hasViews.internalFindViewById(R.id.lianxi_detail_root_mv));
        topCheckBox = ((AppCompatCheckBox) hasViews.internalFindViewById(R.id.lianxi_detail_top_xuanfu_checked));
        stemLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.lianxi_detail_tigan));
        listView = ((ExpandableListView) hasViews.internalFindViewById(R.id.lianxi_detail_listview));
    }
}
