/*
 * Subclass of LianXiEntranceActivity that looks up its views after the layout is set and then
 * hands control to setupViews. onCreate makes this instance's notifier current while init_
 * registers the activity, then restores the previous notifier and sets activity_lianxi_entrance.
 * Each setContentView overload notifies after super returns, which drives onViewChanged. No intent
 * builder is offered here.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LianXiEntranceActivity_ extends LianXiEntranceActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swap in this notifier so the static registration in init_, and any made during
        // super.onCreate, attach to this activity; the old notifier is put back right after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after super.onCreate, so the field lookups and setupViews happen only after the
        // base onCreate completes.
        setContentView(R.layout.activity_lianxi_entrance);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notification follows super so the lookups run against the newly installed views; the two
        // other overloads do the same.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Ids missing from the layout leave their fields null. lineView keeps the plain View type,
        // so no cast is applied to it.
        statusView = ((MultiStateView) hasViews.internalFindViewById(R.id.msv_status_main));
        lineView = hasViews.internalFindViewById(R.id.line_view);
        categoryGroup = ((RadioGroup) hasViews.internalFindViewById(R.id.rg_list));
        renkeRadio = ((RadioButton) hasViews.internalFindViewById(R.id.rb_renke));
        beikeRadio = ((RadioButton) hasViews.internalFindViewById(R.id.rb_beike));
        banzhurenRadio = ((RadioButton) hasViews.internalFindViewById(R.id.rb_banzhuren));
        subjectList = ((RecyclerView) hasViews.internalFindViewById(R.id.rv_list_subject));
        gradeList = ((RecyclerView) hasViews.internalFindViewById(R.id.rv_list_grade));
        classList = ((RecyclerView) hasViews.internalFindViewById(R.id.rv_list_class));
        publishButton = ((FloatingActionButton) hasViews.internalFindViewById(R.id.fb_publish));
        // Runs last, after all ten fields (status view, category radios, three lists, publish
        // button) have been assigned.
        setupViews();
    }

}
