/*
 * Binds the detail fragment's views by id once its view exists, and releases them when the view is
 * destroyed. onCreate registers this object with its own notifier, and onCreateView supplies the
 * content view. onViewCreated then fires that notifier, so onViewChanged looks up each view
 * through internalFindViewById. The bound references live in fields of the parent class and are
 * valid only between onViewCreated and onDestroyView.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LianxiDetailFragment_
    extends LianxiDetailFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Root of the inflated hierarchy that every id lookup searches under; it is null before
     * onCreateView and after onDestroyView.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // listeners registered during creation go to this fragment's own notifier
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Registration must happen while this fragment's notifier is installed, before the
        // previous one is restored; otherwise this fragment would join whichever notifier was
        // current and never receive its own view-created event.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Putting the prior notifier back keeps the swap from reaching objects created later.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Returns null rather than throwing when no view exists yet, so lookups made too early or
        // after teardown leave fields null instead of crashing.
        return ((contentView_ == null)?null:((T) contentView_ .findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view supplied by the parent class wins, and the fixed layout is inflated only when it
        // returns null; container is passed with attachToRoot false so layout params resolve while
        // the framework attaches the returned view itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_lianxi_detail, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing every view reference lets the old hierarchy be collected and makes later
        // lookups return null until a new view is created.
        contentView_ = null;
        rootView = null;
        listView = null;
        containerView = null;
        answerView = null;
        bodyText = null;
        timeRangeText = null;
        noAnswerText = null;
        fileList = null;
        pictureGrid = null;
        changeAnswerButton = null;
        addAnswerView = null;
        cancelButton = null;
        saveButton = null;
        typeText = null;
        subjectNumText = null;
        teacherText = null;
        classText = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The parent's onViewCreated runs first, so the fields bound here are still unset during
        // it; they are ready only once this notification returns.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup yields null if the id is absent from the current layout, and throws
        // ClassCastException if the found view has another type; for example, a tv_type element
        // that is not a TextView fails at its cast.
        rootView = ((MultiStateView) hasViews.internalFindViewById(R.id.lianxi_detail_root_mv));
        listView = ((RecyclerView) hasViews.internalFindViewById(R.id.fragment_list));
        containerView = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_view));
        answerView = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_answer_view));
        bodyText = ((TextView) hasViews.internalFindViewById(R.id.lianxi_detail_body_content));
        timeRangeText = ((TextView) hasViews.internalFindViewById(R.id.lianxi_detail_body_escope_time_range_tv));
        noAnswerText = ((TextView) hasViews.internalFindViewById(R.id.tv_no_answer));
        fileList = ((RecyclerView) hasViews.internalFindViewById(R.id.rv_list));
        pictureGrid = ((RecyclerView) hasViews.internalFindViewById(R.id.rv_list_grid));
        changeAnswerButton = ((IconTextView) hasViews.internalFindViewById(R.id.itv_change_answer));
        addAnswerView = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_add_answer));
        cancelButton = ((Button) hasViews.internalFindViewById(R.id.btn_cancel));
        saveButton = ((Button) hasViews.internalFindViewById(R.id.btn_save));
        typeText = ((TextView) hasViews.internalFindViewById(R.id.tv_type));
        subjectNumText = ((TextView) hasViews.internalFindViewById(R.id.tv_subject_num));
        teacherText = ((TextView) hasViews.internalFindViewById(R.id.tv_teacher_name));
        classText = ((TextView) hasViews.internalFindViewById(R.id.tv_class_name));
    }

}
