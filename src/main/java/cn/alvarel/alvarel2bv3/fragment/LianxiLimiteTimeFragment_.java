/*
 * Gives LianxiLimiteTimeFragment its views in the same way as LianxiIndexFragment_. It inflates
 * fragment_timelimit_piyue when the parent returns no view. After onViewCreated it fills sixteen
 * view fields through a per-instance notifier, and it nulls the same sixteen fields in
 * onDestroyView.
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

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LianxiLimiteTimeFragment_
    extends LianxiLimiteTimeFragment
    implements HasViews, OnViewChangedListener
{

    private View rootView;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // During the parent's onCreate, this instance's notifier is the current one, so init_
        // registers onViewChanged with it. The previous notifier is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // A lookup returns null while no view exists, which is before onCreateView and after
        // onDestroyView.
        return ((rootView == null)?null:rootView.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view is used if it creates one. Otherwise fragment_timelimit_piyue is
        // inflated without attaching it to the container.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_timelimit_piyue, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Every field bound in onViewChanged is cleared here. This keeps the destroyed view from
        // staying reachable through the fragment, and any field added to one method must be added
        // to the other.
        rootView = null;
        linearRoot = null;
        timeView = null;
        noZipiView = null;
        noDingzhengView = null;
        lateView = null;
        countView = null;
        totalView = null;
        hideObjectiveView = null;
        showObjectiveView = null;
        itemRecycler = null;
        zhuguanFootLayout = null;
        zhuguanPhotoRecycler = null;
        dingzhengFootLayout = null;
        dingzhengPhotoRecycler = null;
        piyueButton = null;
        againPiyueButton = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding happens only after the parent's onViewCreated returns. Code in that parent
        // method would still see the fields as unset, or as stale references from an earlier view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup is cast to a fixed type: LinearLayout, TextView or RecyclerView. If the
        // layout uses a different widget type for one of these ids, the cast throws when the view
        // is bound. An id missing from the layout leaves its field null.
        linearRoot = ((LinearLayout) hasViews.internalFindViewById(R.id.linear_root));
        timeView = ((TextView) hasViews.internalFindViewById(R.id.tv_time));
        noZipiView = ((TextView) hasViews.internalFindViewById(R.id.lianxi_piyue_nozipi));
        noDingzhengView = ((TextView) hasViews.internalFindViewById(R.id.lianxi_piyue_nodingzheng));
        lateView = ((TextView) hasViews.internalFindViewById(R.id.lianxi_piyue_late));
        countView = ((TextView) hasViews.internalFindViewById(R.id.tv_count));
        totalView = ((TextView) hasViews.internalFindViewById(R.id.tv_total));
        hideObjectiveView = ((TextView) hasViews.internalFindViewById(R.id.tv_hind_keguan));
        showObjectiveView = ((TextView) hasViews.internalFindViewById(R.id.tv_show_keguan));
        itemRecycler = ((RecyclerView) hasViews.internalFindViewById(R.id.itemrecycle));
        zhuguanFootLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.foot_zhuguan_linear));
        zhuguanPhotoRecycler = ((RecyclerView) hasViews.internalFindViewById(R.id.lianxi_zhuguan_photo));
        dingzhengFootLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.foot_dingzheng_linear));
        dingzhengPhotoRecycler = ((RecyclerView) hasViews.internalFindViewById(R.id.lianxi_dingzheng_photo));
        piyueButton = ((TextView) hasViews.internalFindViewById(R.id.foot_bnt_piyue));
        againPiyueButton = ((TextView) hasViews.internalFindViewById(R.id.foot_bnt_againpiyue));
    }

}
