/*
 * Generated subclass that inflates the fragment_daliy_piyue layout and assigns the parent's view
 * fields. onCreate registers it with its own notifier, onViewCreated fires that notifier, and
 * onViewChanged then looks up each view by id through internalFindViewById on the stored content
 * view. onDestroyView clears the content view and every view field.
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

public final class LianXiDaliypiyueFragment_
        extends LianXiDaliypiyueFragment
        implements HasViews, OnViewChangedListener
{

    private View contentView;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * The notifier is swapped in only around init_ so that the registration made there goes to
     * this fragment's notifier; the previous notifier is restored afterwards.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View>T internalFindViewById(int id) {
        // Before onCreateView or after onDestroyView there is no content view, so lookups return
        // null.
        if (contentView == null) {
            return null;
        }
        return (T) contentView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        // Inflates the annotated layout itself when the parent's onCreateView produced no view.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_daliy_piyue, container, false);
        }
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Fields are cleared because the fragment can outlive its view; onViewChanged assigns them
        // again when a new view is created.
        contentView = null;
        rootLinear = null;
        timeText = null;
        noZipiText = null;
        lateText = null;
        noDingzhengText = null;
        countText = null;
        totalText = null;
        hideKeguanText = null;
        showKeguanText = null;
        itemRecycler = null;
        zhuguanFootLinear = null;
        zhuguanPhotoRecycler = null;
        dingzhengFootLinear = null;
        dingzhengPhotoRecycler = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs before onActivityCreated, so the view fields are set by the time the parent
        // starts its request.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        rootLinear = (LinearLayout) hasViews.internalFindViewById(R.id.root_linear);
        timeText = (TextView) hasViews.internalFindViewById(R.id.tv_time);
        noZipiText = (TextView) hasViews.internalFindViewById(R.id.lianxi_piyue_nozipi);
        lateText = (TextView) hasViews.internalFindViewById(R.id.lianxi_piyue_late);
        noDingzhengText = (TextView) hasViews.internalFindViewById(R.id.lianxi_piyue_nodingzheng);
        countText = (TextView) hasViews.internalFindViewById(R.id.tv_count);
        totalText = (TextView) hasViews.internalFindViewById(R.id.tv_total);
        hideKeguanText = (TextView) hasViews.internalFindViewById(R.id.tv_hind_keguan);
        showKeguanText = (TextView) hasViews.internalFindViewById(R.id.tv_show_keguan);
        itemRecycler = (RecyclerView) hasViews.internalFindViewById(R.id.itemrecycle);
        zhuguanFootLinear = (LinearLayout) hasViews.internalFindViewById(R.id.foot_zhuguan_linear);
        zhuguanPhotoRecycler = (RecyclerView) hasViews.internalFindViewById(R.id.lianxi_zhuguan_photo);
        dingzhengFootLinear = (LinearLayout) hasViews.internalFindViewById(R.id.foot_dingzheng_linear);
        dingzhengPhotoRecycler = (RecyclerView) hasViews.internalFindViewById(R.id.lianxi_dingzheng_photo);
    }

}
