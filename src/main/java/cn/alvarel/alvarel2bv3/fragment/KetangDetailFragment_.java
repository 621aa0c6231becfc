/*
 * Subclass of the lesson detail fragment that binds its views and moves statistics refreshes onto
 * the UI thread. onCreate registers it with its own notifier for the span of the parent's
 * onCreate, and onCreateView falls back to inflating fragment_ketang_detail. onViewCreated
 * triggers onViewChanged, which looks up each view field by id and wires the state root's click to
 * onExpandClick. onDestroyView clears the root view and every bound field, so the fragment holds
 * no views until the next onCreateView. refreshStatistics is overridden so the parent's version
 * runs as a UI-thread task.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class KetangDetailFragment_
    extends KetangDetailFragment
    implements HasViews, OnViewChangedListener
{

    private View rootView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        if (rootView_ == null) {
            return null;
        }
        return ((T) rootView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView_ == null) {
            rootView_ = inflater.inflate(R.layout.fragment_ketang_detail, container, false);
        }
        return rootView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView_ = null;
        topLayout = null;
        videoPlayer = null;
        recyclerView = null;
        multiStateView = null;
        lessonNameTv = null;
        questionCountTv = null;
        weekdayTv = null;
        dayTv = null;
        fileRecyclerView = null;
        stateRoot = null;
        stateTv = null;
        stateIcon = null;
        viewOne = null;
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
        topLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.top_layout));
        videoPlayer = ((JCVideoPlayerStandard) hasViews.internalFindViewById(R.id.jc_daoxue_timu_video));
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.ketang_detail_recyclerview));
        multiStateView = ((MultiStateView) hasViews.internalFindViewById(R.id.ketang_detail_mv));
        // The detail header uses the same ids as the record list rows for name, question count,
        // weekday and day.
        lessonNameTv = ((TextView) hasViews.internalFindViewById(R.id.item_lesson_name_tv));
        questionCountTv = ((TextView) hasViews.internalFindViewById(R.id.item_question_count_tv));
        weekdayTv = ((TextView) hasViews.internalFindViewById(R.id.item_lesson_weekday_tv));
        dayTv = ((TextView) hasViews.internalFindViewById(R.id.item_lession_day_tv));
        fileRecyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.ketang_file_rv));
        stateRoot = ((RelativeLayout) hasViews.internalFindViewById(R.id.state_root));
        stateTv = ((TextView) hasViews.internalFindViewById(R.id.state_tv));
        stateIcon = ((IconTextView) hasViews.internalFindViewById(R.id.state_icon));
        // Stored as a plain View, so no cast is applied.
        viewOne = hasViews.internalFindViewById(R.id.view_one);
        // The click is wired only when the layout contains state_root; otherwise onExpandClick is
        // never reached from here.
        if (stateRoot != null) {
            stateRoot.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onExpandClick(view);
                }

            }
            );
        }
    }

    @Override
    void refreshStatistics() {
        // Posts the parent's refreshStatistics through the UI thread executor with an empty id and
        // no delay. It can therefore be called from a background thread and still touch views.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // The qualified super call reaches the parent's method. A plain
                // refreshStatistics() here would call this override and post again.
                KetangDetailFragment_.super.refreshStatistics();
            }
        }, 0);
    }

}
