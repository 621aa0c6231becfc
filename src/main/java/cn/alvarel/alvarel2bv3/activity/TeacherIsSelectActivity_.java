/*
 * Adds view binding, click routing and an intent builder to the teacher-is-selected screen.
 * onCreate registers the activity on its own notifier while the parent onCreate runs, restores the
 * previous notifier, then loads the layout. Each setContentView overload notifies that listener,
 * so onViewChanged fills the inherited view fields by id, sends five views' clicks to handleClick
 * and ends with initViews. The nested builder makes intents aimed at this class and starts them
 * from a fragment, an activity or a plain context.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.widget.IconTextView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TeacherIsSelectActivity_
    extends TeacherIsSelectActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier; it reaches this activity's onViewChanged only because init_ registers
     * the listener while this notifier is the current one.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerOnViewChangedListener is static and targets the current notifier, so the swap
        // makes init_ register on onViewChangedNotifier_; the previous notifier is put back right
        // after super.onCreate so other objects keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The view fields are filled only when this call, or another setContentView, notifies the
        // listener.
        setContentView(R.layout.activity_teacher_is_select);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // The cast is unchecked: a wrong view type surfaces as ClassCastException at the explicit
        // casts in onViewChanged, and an id missing from the layout yields null.
        return ((T)(this.findViewById(id)));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every layout change rebinds all fields and reattaches the listeners, so two
        // setContentView calls run onViewChanged and initViews twice.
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

    public static TeacherIsSelectActivity_.TeacherIsSelectIntentBuilder intentBuilder(Context context) {
        return new TeacherIsSelectActivity_.TeacherIsSelectIntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any of these lookups may be null when the id is absent from the loaded layout; the
        // listener blocks below check for that, but initViews is called regardless.
        this.selectedLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.is_selected_lt));
        this.selectedCountView = ((TextView) hasViews.internalFindViewById(R.id.is_selected_tv));
        this.selectedListView = ((ListView) hasViews.internalFindViewById(R.id.is_selected_listview));
        this.audioButton = ((IconTextView) hasViews.internalFindViewById(R.id.imAudio));
        this.imageButton = ((IconTextView) hasViews.internalFindViewById(R.id.imImage));
        this.telButton = ((IconTextView) hasViews.internalFindViewById(R.id.imTel));
        this.sendButton = ((TextView) hasViews.internalFindViewById(R.id.chat_send_btn));
        this.chatInput = ((EditText) hasViews.internalFindViewById(R.id.imChatInput));
        this.hideVoiceButton = ((ImageButton) hasViews.internalFindViewById(R.id.btnHideVoice));
        this.voiceLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.im_voice));
        this.voiceButton = ((ImageButton) hasViews.internalFindViewById(R.id.voice_btn));
        this.voiceMsgView = ((TextView) hasViews.internalFindViewById(R.id.voice_msg));
        this.voiceTimeView = ((TextView) hasViews.internalFindViewById(R.id.voice_time));
        if (this.selectedLayout != null) {
            // All five clickable views share handleClick, which must tell them apart by the view
            // it receives; telButton, voiceButton and the text and voice views get no listener
            // here.
            this.selectedLayout.setOnClickListener((new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TeacherIsSelectActivity_.this.handleClick(view);
                }

            }
            ));
        }
        if (this.audioButton != null) {
            this.audioButton.setOnClickListener((new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TeacherIsSelectActivity_.this.handleClick(view);
                }

            }
            ));
        }
        if (this.imageButton != null) {
            this.imageButton.setOnClickListener((new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TeacherIsSelectActivity_.this.handleClick(view);
                }

            }
            ));
        }
        if (this.hideVoiceButton != null) {
            this.hideVoiceButton.setOnClickListener((new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TeacherIsSelectActivity_.this.handleClick(view);
                }

            }
            ));
        }
        if (this.sendButton != null) {
            this.sendButton.setOnClickListener((new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TeacherIsSelectActivity_.this.handleClick(view);
                }

            }
            ));
        }
        // Runs last so that initViews sees every field bound and every listener attached.
        initViews();
    }

    public static class TeacherIsSelectIntentBuilder
        extends ActivityIntentBuilder<TeacherIsSelectActivity_.TeacherIsSelectIntentBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public TeacherIsSelectIntentBuilder(Context context) {
            super(context, TeacherIsSelectActivity_.class);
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
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
