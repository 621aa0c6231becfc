/*
 * Inflates the chat layout for SocketContactActivity, assigns fourteen views to the parent's
 * fields and sends clicks from five of them to the parent's onClick. Registration follows a fixed
 * order: during super.onCreate this activity's own notifier is current, so init_ registers on it.
 * setContentView then fires that notifier, and onViewChanged binds the views and calls initViews.
 * IntentBuilder can only be created from a Context here, and startForResult chooses how to launch
 * based on which source it holds.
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

import com.cjj.MaterialRefreshLayout;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SocketContactActivity_ extends SocketContactActivity
    implements HasViews, OnViewChangedListener {

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The previous notifier is kept so it can be restored right after super.onCreate, and only
    // this activity is registered on onViewChangedNotifier_.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    // The views are not yet looked up while the parent's onCreate runs, so code there must not
    // touch the bound fields.
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // This call fires onViewChanged through the setContentView override below.
    setContentView(R.layout.activity_socket_contact);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // The generic cast is unchecked, so the type asked for at each call site is not checked here.
    return ((T) findViewById(id));
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // All three overloads notify, so any later layout change binds all views again and calls
    // initViews again.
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

  /**
   * Only a Context entry point exists, so the fragment fields of the builder stay null unless set
   * elsewhere.
   */
  public static SocketContactActivity_.IntentBuilder intent(Context context) {
    return new SocketContactActivity_.IntentBuilder(context);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // A view missing from the layout leaves its field null. Only the five clickable fields are
    // null-checked before use here.
    refreshLayout = ((MaterialRefreshLayout) hasViews.internalFindViewById(R.id.im_refresh));
    msgListView = ((ListView) hasViews.internalFindViewById(R.id.lvChatMsg));
    audioButton = ((IconTextView) hasViews.internalFindViewById(R.id.imAudio));
    imageButton = ((IconTextView) hasViews.internalFindViewById(R.id.imImage));
    telButton = ((IconTextView) hasViews.internalFindViewById(R.id.imTel));
    sendButton = ((TextView) hasViews.internalFindViewById(R.id.chat_send_btn));
    inputEdit = ((EditText) hasViews.internalFindViewById(R.id.imChatInput));
    hideVoiceButton = ((ImageButton) hasViews.internalFindViewById(R.id.btnHideVoice));
    voiceLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.im_voice));
    voiceButton = ((ImageButton) hasViews.internalFindViewById(R.id.voice_btn));
    voiceMsgText = ((TextView) hasViews.internalFindViewById(R.id.voice_msg));
    voiceTimeText = ((TextView) hasViews.internalFindViewById(R.id.voice_time));
    titleText = ((TextView) hasViews.internalFindViewById(R.id.topbar_center_title));
    rootView = ((RelativeLayout) hasViews.internalFindViewById(R.id.rootView));
    // Send, audio, image, hide-voice and phone all share one handler, the parent's onClick. Views
    // like voiceButton and inputEdit get no listener here.
    if (sendButton != null) {
      sendButton.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(android.view.View view) {
          SocketContactActivity_.this.onClick(view);
        }

      }
      );
    }
    if (audioButton != null) {
      audioButton.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(android.view.View view) {
          SocketContactActivity_.this.onClick(view);
        }

      }
      );
    }
    if (imageButton != null) {
      imageButton.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(android.view.View view) {
          SocketContactActivity_.this.onClick(view);
        }

      }
      );
    }
    if (hideVoiceButton != null) {
      hideVoiceButton.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(android.view.View view) {
          SocketContactActivity_.this.onClick(view);
        }

      }
      );
    }
    if (telButton != null) {
      telButton.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(android.view.View view) {
          SocketContactActivity_.this.onClick(view);
        }

      }
      );
    }
    // initViews runs only after every field is assigned and the listeners are attached.
    initViews();
  }

  public static class IntentBuilder
      extends ActivityIntentBuilder<IntentBuilder> {

    private Fragment fragment;
    private android.support.v4.app.Fragment supportFragment;

    public IntentBuilder(Context context) {
      super(context, SocketContactActivity_.class);
    }

    /**
     * Launch order: support fragment, then fragment, then an Activity context with a result, and
     * otherwise plain startActivity, which cannot return a result.
     */
    @Override
    public PostActivityStarter startForResult(int requestCode) {
      if (supportFragment!= null) {
        supportFragment.startActivityForResult(intent, requestCode);
      } else {
        if (fragment != null) {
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
