/*
 * Builds the audio-recording list screen. onCreate installs this activity's notifier, registers on
 * it, runs the base onCreate, restores the old notifier and sets activity_record_audios. The
 * notice from setContentView runs onViewChanged, which binds the list, state text and record
 * button, hooks the button's click to onRecordClick and then calls init. The builder starts the
 * screen from any Context and asks for a result only when that context is an Activity.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RecordAudiosActivity_
    extends RecordAudiosActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration in init_ lands on whichever notifier is current, so the swap comes first.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after the base onCreate triggers the binding below.
        setContentView(R.layout.activity_record_audios);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // This is an unchecked cast. A missing id gives null.
        return ((T) findViewById(id));
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every overload notifies, so new content re-binds the views and runs init again.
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

    public static RecordAudiosActivity_.IntentBuilder_ intent(Context context) {
        return new RecordAudiosActivity_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.listView = ((RecyclerView) hasViews.internalFindViewById(R.id.record_audios_list));
        this.stateView = ((TextView) hasViews.internalFindViewById(R.id.record_audios_state));
        this.recordButton = ((TextView) hasViews.internalFindViewById(R.id.record_audios_button));
        {
            // The same id is looked up a second time, for the click listener.
            View view = hasViews.internalFindViewById(R.id.record_audios_button);
            // If the layout has no record button, no listener is set and nothing fails here.
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Each tap calls onRecordClick.
                        RecordAudiosActivity_.this.onRecordClick();
                    }

                });
            }
        }
        // init runs after the fields and the click listener are set.
        init();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<RecordAudiosActivity_.IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, RecordAudiosActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // An Activity context can receive the result. Any other context only starts the
            // screen, and requestCode is ignored.
            if (context instanceof Activity) {
                ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }
    }
}
