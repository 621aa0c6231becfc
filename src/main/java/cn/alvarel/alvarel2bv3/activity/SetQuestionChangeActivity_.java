/*
 * Finds SetQuestionChangeActivity's views, binds the add-row click and then runs initViews.
 * onCreate installs this instance's notifier, registers itself as the listener and restores the
 * previous notifier after super.onCreate. The setContentView call that follows fires the notifier,
 * which runs onViewChanged.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SetQuestionChangeActivity_ extends SetQuestionChangeActivity implements HasViews, OnViewChangedListener {
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Must follow the notifier setup: it triggers onViewChanged, so the views are found and
        // initViews runs within onCreate.
        setContentView(R.layout.activity_change_question_title);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Every setContentView variant notifies again, so the view fields follow whatever layout is
     * current.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.titleEdit = (EditText) hasViews.internalFindViewById(R.id.change_question_title_edit);
        this.addQuestionLayout = (RelativeLayout) hasViews.internalFindViewById(R.id.add_question_lt);
        this.addQuestionCountView = (TextView) hasViews.internalFindViewById(R.id.add_question_count_tv);
        this.childQuestionRecycler = (RecyclerView) hasViews.internalFindViewById(R.id.add_child_question_recyclerview);
        // The click is bound only when the layout contains the add row.
        if (this.addQuestionLayout != null) {
            this.addQuestionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SetQuestionChangeActivity_.this.onAddQuestionClick(view);
                }
            });
        }

        // Runs last, once every field is assigned, because initViews reads titleEdit and the
        // recycler.
        initViews();
    }
}
