/*
 * Subclass of ParentIsSelectedActivity that binds thirteen view fields from the
 * activity_parent_is_select layout, sends clicks from five of them to onViewClicked and then calls
 * initViews. onCreate installs a per-instance OnViewChangedNotifier while registering this
 * activity as its listener, then restores the previous notifier. The final setContentView call
 * fires that notifier, which invokes onViewChanged, so initViews runs only after every field and
 * listener is set. The IntentBuilder starts the screen, optionally for a result.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.PinnedHeaderExpandableListView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ParentIsSelectedActivity_
    extends ParentIsSelectedActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier; only this activity registers into it, during the window in onCreate
     * when it is the current notifier.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping the notifier in makes init_ register into this instance's notifier; the
        // previous one is restored right after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This call fires the notifier and so runs onViewChanged and initViews; until then every
        // bound field is null.
        setContentView(R.layout.activity_parent_is_select);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast where the caller chooses T; a type mismatch surfaces as a
        // ClassCastException at the explicit casts in onViewChanged.
        return ((T)findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Every setContentView overload binds the views again, so replacing the layout later keeps the
     * fields pointing at current views.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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

    public static ParentIsSelectedActivity_.IntentBuilder intent(Context context) {
        return new ParentIsSelectedActivity_.IntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each cast throws a ClassCastException if the layout holds a view of another type under
        // that id; an id absent from the layout leaves its field null.
        selectedLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.is_selected_lt));
        selectedCountView = ((TextView) hasViews.internalFindViewById(R.id.is_selected_tv));
        listView = ((PinnedHeaderExpandableListView) hasViews.internalFindViewById(R.id.is_selected_listview));
        audioIcon = ((IconTextView) hasViews.internalFindViewById(R.id.imAudio));
        imageIcon = ((IconTextView) hasViews.internalFindViewById(R.id.imImage));
        telIcon = ((IconTextView) hasViews.internalFindViewById(R.id.imTel));
        sendButton = ((TextView) hasViews.internalFindViewById(R.id.chat_send_btn));
        inputEdit = ((EditText) hasViews.internalFindViewById(R.id.imChatInput));
        hideVoiceButton = ((ImageButton) hasViews.internalFindViewById(R.id.btnHideVoice));
        voiceLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.im_voice));
        voiceButton = ((ImageButton) hasViews.internalFindViewById(R.id.voice_btn));
        voiceMsgView = ((TextView) hasViews.internalFindViewById(R.id.voice_msg));
        voiceTimeView = ((TextView) hasViews.internalFindViewById(R.id.voice_time));
        {
            // Five views get listeners here: is_selected_lt, imAudio, imImage, btnHideVoice and
            // chat_send_btn. All of them go to the single onViewClicked, which has to tell them
            // apart by view id. imTel and voice_btn are bound but get no click listener in this
            // method.
            View view = hasViews.internalFindViewById(R.id.is_selected_lt);
            // A view absent from the layout is skipped instead of causing a NullPointerException.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ParentIsSelectedActivity_.this.onViewClicked(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.imAudio);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ParentIsSelectedActivity_.this.onViewClicked(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.imImage);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ParentIsSelectedActivity_.this.onViewClicked(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.btnHideVoice);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ParentIsSelectedActivity_.this.onViewClicked(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.chat_send_btn);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ParentIsSelectedActivity_.this.onViewClicked(view);
                    }

                }
                );
            }
        }
        // Called last so that it can rely on every bound field and click listener.
        initViews();
    }

    public static class IntentBuilder
        extends ActivityIntentBuilder<ParentIsSelectedActivity_.IntentBuilder>
    {

        private android.support.v4.app.Fragment supportFragment;
        private Fragment fragment;

        public IntentBuilder(Context context) {
            super(context, ParentIsSelectedActivity_.class);
        }

        /**
         * Starts the screen from the most specific caller available: a support fragment, then a
         * platform fragment, then an Activity context. A plain Context cannot deliver a result, so
         * it falls back to startActivity and requestCode goes unused.
         */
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
            // The returned PostActivityStarter wraps the same context the builder was created
            // with.
            return new PostActivityStarter(context);
        }

    }

}
