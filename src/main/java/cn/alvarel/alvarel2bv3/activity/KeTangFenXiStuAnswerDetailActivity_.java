/*
 * Extends the student answer detail screen to bind its views by id, hook up the parse toggle, and
 * provide a builder that launches it. During onCreate the activity's own notifier is installed
 * while init_ and the parent's onCreate run, so this activity registers as a listener on that
 * notifier. Setting the layout afterwards fires onViewChanged, which fills every view field,
 * attaches the click handler and then calls onViewsReady. IntentBuilder launches the screen
 * through a support fragment, a framework fragment or the given context, checked in that order.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.widget.HtmlWrapWebView;
import cn.alvarel.alvarel2bv3.widget.IconTextView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class KeTangFenXiStuAnswerDetailActivity_
    extends KeTangFenXiStuAnswerDetailActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * One per instance; every setContentView overload notifies it, so the view fields are looked
     * up again whenever the content view changes.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap must surround init_ and super.onCreate, because registration goes to whichever
        // notifier is currently installed; without it this activity would listen on a different
        // notifier and never have its views bound.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restoring before setContentView is harmless because notification below goes through the
        // field, not the installed notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(cn.alvarel.alvarel2bv3.R.layout.activity_ketangfenxi_stuanswer_detail);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast, so a mismatched view type only fails with ClassCastException where the
        // result is assigned.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies after the super call so the new layout's views can already be found by id.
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

    public static KeTangFenXiStuAnswerDetailActivity_.IntentBuilder intent(Context context) {
        return new KeTangFenXiStuAnswerDetailActivity_.IntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the current layout yields null for that field; of these, only
        // parseOpenLayout is null-checked here.
        topbarTitle = ((IconTextView) hasViews.internalFindViewById(cn.alvarel.alvarel2bv3.R.id.topbar_center_title));
        titleView = ((TextView) hasViews.internalFindViewById(cn.alvarel.alvarel2bv3.R.id.tv_title));
        optionRecycler = ((RecyclerView) hasViews.internalFindViewById(cn.alvarel.alvarel2bv3.R.id.recyclerView));
        correctView = ((TextView) hasViews.internalFindViewById(cn.alvarel.alvarel2bv3.R.id.tv_correct));
        stuAnswerView = ((TextView) hasViews.internalFindViewById(cn.alvarel.alvarel2bv3.R.id.tv_stu_answer));
        contentView = ((HtmlWrapWebView) hasViews.internalFindViewById(cn.alvarel.alvarel2bv3.R.id.tv_content));
        parseOpenLayout = ((LinearLayout) hasViews.internalFindViewById(cn.alvarel.alvarel2bv3.R.id.linear_parse_open));
        parseStateIcon = ((IconTextView) hasViews.internalFindViewById(cn.alvarel.alvarel2bv3.R.id.icon_parse_state));
        parseStateView = ((TextView) hasViews.internalFindViewById(cn.alvarel.alvarel2bv3.R.id.tv_parse_state));
        parseView = ((HtmlWrapWebView) hasViews.internalFindViewById(cn.alvarel.alvarel2bv3.R.id.tv_parse));
        zgtLayout = ((LinearLayout) hasViews.internalFindViewById(cn.alvarel.alvarel2bv3.R.id.linear_zgt));
        keguanLayout = ((LinearLayout) hasViews.internalFindViewById(cn.alvarel.alvarel2bv3.R.id.keguan_layout));
        imageRecycler = ((RecyclerView) hasViews.internalFindViewById(cn.alvarel.alvarel2bv3.R.id.recyclerImg));
        stemRecycler = ((RecyclerView) hasViews.internalFindViewById(cn.alvarel.alvarel2bv3.R.id.recycler_tigan));
        if (parseOpenLayout != null) {
            parseOpenLayout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    KeTangFenXiStuAnswerDetailActivity_.this.onParseToggle(view);
                }

            }
            );
        }
        // Called last so the parent's hook sees every field assigned and the click handler
        // attached.
        onViewsReady();
    }

    public static class IntentBuilder
        extends ActivityIntentBuilder<KeTangFenXiStuAnswerDetailActivity_.IntentBuilder> {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, KeTangFenXiStuAnswerDetailActivity_.class);
        }

        /**
         * Checks supportFragment, then fragment, then an Activity context, and the first one found
         * launches the intent so the result returns to it.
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
                        // A context that is not an Activity cannot receive a result, so the launch
                        // falls back to a plain start and requestCode is ignored.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
