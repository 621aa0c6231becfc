/*
 * Subclass of LianXiPublishSetQuestionActivity that sets the activity_set_question layout, fills
 * the parent's view fields from it, and then runs initAfterViews. It also offers an intent builder
 * for starting the screen. In onCreate, this instance's notifier is made current while init_
 * registers the activity as its listener and the superclass onCreate runs; the previous notifier
 * is then put back. Every setContentView overload calls notifyViewChanged, which reaches
 * onViewChanged, where the fields are looked up by id.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LianXiPublishSetQuestionActivity_
    extends LianXiPublishSetQuestionActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Notifier owned by this activity. It only receives listeners registered while it is the
     * current notifier, and it is told about every content-view change made through the overloads
     * below.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this activity's notifier the current one, so the registration in init_ goes into
        // it. The returned notifier is kept so it can be restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restoring the earlier notifier here confines the swap to the superclass onCreate call.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout last goes through the override below, which notifies the listener and
        // so binds the view fields and calls initAfterViews.
        setContentView(R.layout.activity_set_question);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // The cast to T is unchecked, so a wrong type does not fail here; it fails as a
        // ClassCastException at the caller's explicit cast in onViewChanged.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with whichever notifier is current, which is this activity's own notifier at
        // this point in onCreate.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notification comes after super installs the layout, so the id lookups in onViewChanged
        // can find the new views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * The other two overloads notify in the same way, so the fields are rebound however the
     * content is set.
     */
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
     * Returns a builder whose intent targets this subclass, so the started activity runs the view
     * binding above.
     */
    public static LianXiPublishSetQuestionActivity_.LianXiPublishSetQuestionIntentBuilder_ intent(Context context) {
        return new LianXiPublishSetQuestionActivity_.LianXiPublishSetQuestionIntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup returns null if the current layout lacks that id. None of the 21 fields is
        // null-checked here before initAfterViews runs.
        setLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.relat_set));
        addQuestionLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_add_question));
        fufenText = ((TextView) hasViews.internalFindViewById(R.id.set_fufen));
        topBar = ((LinearLayout) hasViews.internalFindViewById(R.id.set_question_topbar));
        cancelLine = ((LinearLayout) hasViews.internalFindViewById(R.id.line_cancle));
        xuanzeRadio = ((RadioButton) hasViews.internalFindViewById(R.id.rb_xuanze));
        panduanRadio = ((RadioButton) hasViews.internalFindViewById(R.id.rb_panduan));
        tiankRadio = ((RadioButton) hasViews.internalFindViewById(R.id.rb_tiank));
        jiedaRadio = ((RadioButton) hasViews.internalFindViewById(R.id.rb_jieda));
        questionDeleteView = ((TextView) hasViews.internalFindViewById(R.id.question_Number_delete));
        questionNumView = ((TextView) hasViews.internalFindViewById(R.id.tv_question_num));
        questionAddView = ((TextView) hasViews.internalFindViewById(R.id.question_Number_add));
        fufenList = ((RecyclerView) hasViews.internalFindViewById(R.id.rv_fufen_list));
        fufenScoreList = ((RecyclerView) hasViews.internalFindViewById(R.id.rv_fufen_list_score));
        addQuestionButton = ((Button) hasViews.internalFindViewById(R.id.bt_add_question));
        multiStateView = ((MultiStateView) hasViews.internalFindViewById(R.id.lianxi_set_question_multistateview));
        questionListView = ((ExpandableListView) hasViews.internalFindViewById(R.id.question_expandable_listview));
        fufenModeButton = ((Button) hasViews.internalFindViewById(R.id.question_btn_fufen));
        answerModeButton = ((Button) hasViews.internalFindViewById(R.id.question_btn_answer));
        editButton = ((Button) hasViews.internalFindViewById(R.id.question_btn_bianji));
        addButton = ((Button) hasViews.internalFindViewById(R.id.question_btn_add));
        // Called only after every field above is assigned. It runs again on any later
        // setContentView call.
        initAfterViews();
    }

    public static class LianXiPublishSetQuestionIntentBuilder_
        extends ActivityIntentBuilder<LianXiPublishSetQuestionIntentBuilder_>
    {

        private android.support.v4.app.Fragment supportFragment;
        private android.app.Fragment fragment;

        public LianXiPublishSetQuestionIntentBuilder_(Context context) {
            super(context, LianXiPublishSetQuestionActivity_.class);
        }

        /**
         * Picks the launcher in order: the support fragment, then the platform fragment, then an
         * Activity context, and otherwise a plain start.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment!= null) {
                // This route passes no launch options, unlike the other branches, which forward
                // lastOptions.
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof android.app.Activity) {
                        ActivityCompat.startActivityForResult(((android.app.Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A non-Activity context cannot receive a result, so the request code is
                        // dropped and the activity is started plainly.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
