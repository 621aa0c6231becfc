/*
 * Binds the views of the question-type screen into the fields of LianxiSetQuestionTypeActivity and
 * wires its buttons, using the AndroidAnnotations view-change mechanism. onCreate installs this
 * instance's notifier, registers the activity as its listener, runs the parent onCreate, restores
 * the previous notifier and only then sets the layout. Every setContentView overload fires the
 * notifier, which calls onViewChanged. onViewChanged looks up the views, attaches the click
 * listeners and finally calls setupViews. IntentBuilder starts this activity for a result from a
 * support fragment, a platform fragment, an activity or a plain context.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LianxiSetQuestionTypeActivity_ extends LianxiSetQuestionTypeActivity
        implements HasViews, OnViewChangedListener {
    /**
     * Holds the listener registered in init_. Notifying it calls onViewChanged on this activity.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier swaps the static current notifier, so the registration inside init_
        // lands on this instance's notifier. The previous one is put back right after the parent
        // onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after super.onCreate, so the view fields are still null while the
        // parent's onCreate runs.
        setContentView(R.layout.activity_lianxi_set_question_type);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked. A view of the wrong class surfaces as a ClassCastException at the
        // assignment in onViewChanged.
        return (T)findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies, so the views get bound however the layout is set. Setting the
        // content again re-runs onViewChanged and therefore setupViews.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        super.setContentView(view, layoutParams);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static IntentBuilder intentBuilder(Context context) {
        return new IntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup returns null when the id is absent from the layout. The null checks below then
        // skip attaching that listener.
        this.multiStateView = ((MultiStateView) hasViews.internalFindViewById(R.id.lianxi_set_question_multistateview));
        this.questionListView = ((ExpandableListView) hasViews.internalFindViewById(R.id.question_expandable_listview));
        this.addTwoButton = ((Button) hasViews.internalFindViewById(R.id.add_question_btn_two));
        this.finishButton = ((Button) hasViews.internalFindViewById(R.id.add_question_btn_finish));
        this.addOneButton = ((Button) hasViews.internalFindViewById(R.id.add_question_btn_one));
        this.addQuestionLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.add_question_lt));
        // All three buttons call the same onAddQuestionClick and pass the clicked view, so any
        // difference in behaviour has to come from that view, for example its id.
        if (addTwoButton != null) {
            addTwoButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    LianxiSetQuestionTypeActivity_.this.onAddQuestionClick(view);
                }

            });
        }
        if (finishButton != null) {
            finishButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    LianxiSetQuestionTypeActivity_.this.onAddQuestionClick(view);
                }

            });
        }
        if (addOneButton != null) {
            addOneButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    LianxiSetQuestionTypeActivity_.this.onAddQuestionClick(view);
                }

            });
        }
        // Runs last, after every field is assigned and the listeners are attached, so setupViews
        // can use all of them.
        setupViews();
    }

    public static class IntentBuilder extends ActivityIntentBuilder<IntentBuilder> {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, LianxiSetQuestionTypeActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if ((supportFragment!= null)) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Returned so the caller can chain calls after the start.
            return new PostActivityStarter(context);
        }

    }

}
