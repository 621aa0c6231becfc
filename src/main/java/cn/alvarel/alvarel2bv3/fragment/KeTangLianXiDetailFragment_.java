/*
 * Binds the eleven views of KeTangLianXiDetailFragment and supplies its content view. onCreate
 * registers this fragment with its own view-change notifier, and onCreateView inflates the layout.
 * onViewCreated then fires the notifier, so onViewChanged looks up each view by id in that layout.
 * Fragment calls onViewCreated before onActivityCreated, so every field is set when the base class
 * starts loadRecordInfo. onDestroyView clears the content view and every bound field once the base
 * class has finished with them.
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

import com.facebook.drawee.view.SimpleDraweeView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class KeTangLianXiDetailFragment_
        extends KeTangLianXiDetailFragment
        implements HasViews, OnViewChangedListener {

    private View contentView;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The shared notifier is replaced only while init_ runs, so this fragment registers with
        // its own notifier. The previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null when there is no content view, either before onCreateView or after
        // onDestroyView.
        if (contentView == null) {
            return null;
        }
        return (T) contentView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class does not override onCreateView, so super returns null and the detail
        // layout is inflated here.
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_ketang_lianxi_detail, container, false);
        }
        return contentView;
    }

    @Override
    public void onDestroyView() {
        // The base method runs first and the fields are cleared afterwards, so nothing in the base
        // sees them null during its own onDestroyView.
        super.onDestroyView();
        contentView = null;
        stateView = null;
        answerRecyclerView = null;
        pictureRecyclerView = null;
        avatarView = null;
        ownerNameView = null;
        createTimeView = null;
        bodyContentView = null;
        changeAnswerView = null;
        addAnswerLayout = null;
        cancelButton = null;
        saveButton = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires the lookup once the view exists. A later onCreateView and onViewCreated pair binds
        // the fields again to the new views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each result is cast to the field's widget type, so a layout whose id points at a
        // different widget type fails here with ClassCastException.
        stateView = (MultiStateView) hasViews.internalFindViewById(R.id.lianxi_detail_root_mv);
        answerRecyclerView = (RecyclerView) hasViews.internalFindViewById(R.id.fragment_list);
        pictureRecyclerView = (RecyclerView) hasViews.internalFindViewById(R.id.rv_list);
        avatarView = (SimpleDraweeView) hasViews.internalFindViewById(R.id.lianxi_detail_icon);
        ownerNameView = (TextView) hasViews.internalFindViewById(R.id.lianxi_detail_own_name);
        createTimeView = (TextView) hasViews.internalFindViewById(R.id.lianxi_detail_create_time);
        bodyContentView = (TextView) hasViews.internalFindViewById(R.id.lianxi_detail_body_content);
        changeAnswerView = (IconTextView) hasViews.internalFindViewById(R.id.itv_change_answer);
        addAnswerLayout = (LinearLayout) hasViews.internalFindViewById(R.id.ll_add_answer);
        cancelButton = (Button) hasViews.internalFindViewById(R.id.btn_cancel);
        saveButton = (Button) hasViews.internalFindViewById(R.id.btn_save);
    }

}
