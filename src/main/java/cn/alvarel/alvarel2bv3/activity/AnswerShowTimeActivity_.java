/*
 * Subclass of AnswerShowTimeActivity that inflates its layout, assigns its radio views and offers
 * a builder for launching it. onCreate makes its own OnViewChangedNotifier current while it
 * registers itself and runs the parent onCreate, then restores the previous notifier and sets the
 * content view. Each setContentView overload notifies listeners, and onViewChanged then assigns
 * the two radio buttons and the group before calling init(). Those fields are null before the
 * first setContentView.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.alvarel.alvarel2bv3.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AnswerShowTimeActivity_
    extends AnswerShowTimeActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping the notifier in before init_ makes the registration land on this activity's
        // notifier rather than on another one that happens to be current.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_answer_show_time);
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
        // Notifying after the parent call lets onViewChanged find views in the freshly set
        // content.
        this.onViewChangedNotifier_.notifyViewChanged(this);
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

    /**
     * Returns a launch builder bound to the caller's context.
     */
    public static AnswerShowTimeActivity_.AnswerShowTimeIntentBuilder intent(Context context) {
        return new AnswerShowTimeActivity_.AnswerShowTimeIntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        studentCompleteButton = ((RadioButton) hasViews.internalFindViewById(R.id.rb_student_compelet));
        practiceEndButton = ((RadioButton) hasViews.internalFindViewById(R.id.rb_lainxi_end));
        radioGroup = ((RadioGroup) hasViews.internalFindViewById(R.id.rg_list));
        // init() is called only after all three view fields are set; any id missing from the
        // layout leaves its field null.
        init();
    }

    public static class AnswerShowTimeIntentBuilder
        extends ActivityIntentBuilder<AnswerShowTimeActivity_.AnswerShowTimeIntentBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public AnswerShowTimeIntentBuilder(Context context) {
            super(context, AnswerShowTimeActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
