/*
 * Subclass of DaFenSheZhiActivity that binds its views and click handling through the
 * AndroidAnnotations view-change notifier, and offers an intent builder for starting it. In
 * onCreate it makes its own notifier current so init_ registers this activity as a listener, then
 * restores the prior notifier and sets the layout. Each setContentView overload fires the
 * notifier, which calls onViewChanged; that method looks up views by id, sends four views' clicks
 * to the inherited onButtonClick, and only then calls initAfterViews.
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
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DaFenSheZhiActivity_
    extends DaFenSheZhiActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier; it collects listeners registered while it is the current notifier and
     * calls them each time the content view is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Making this notifier current before init_ is what lets the static
        // registerOnViewChangedListener call inside init_ attach this activity to
        // onViewChangedNotifier_.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Puts back whichever notifier was current before, so the shared static slot is left as it
        // was found.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after super.onCreate fires notifyViewChanged, so the view fields are
        // bound only once the parent's onCreate has finished.
        setContentView(R.layout.activity_dafen_shezhi);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the caller's target type decides T, so a view of another class fails
        // with ClassCastException at the assignment, and a missing id yields null.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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

    public static DaFenSheZhiActivity_.DaFenSheZhiActivityIntentBuilder intent(Context context) {
        return new DaFenSheZhiActivity_.DaFenSheZhiActivityIntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // These three assign fields declared in the parent; each stays null if the layout has no
        // view with that id.
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recycler));
        jianpanView = ((TextView) hasViews.internalFindViewById(R.id.jianpan));
        kuaijieView = ((TextView) hasViews.internalFindViewById(R.id.kuaijie));
        View view_finish_set = hasViews.internalFindViewById(R.id.finish_set);
        View view_back = hasViews.internalFindViewById(R.id.back);
        // Each null check skips wiring a listener when the layout lacks that view, so no click
        // handler is set for it.
        if (jianpanView != null) {
            jianpanView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(android.view.View view) {
                    DaFenSheZhiActivity_.this.onButtonClick(view);
                }

            }
            );
        }
        if (kuaijieView != null) {
            kuaijieView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(android.view.View view) {
                    DaFenSheZhiActivity_.this.onButtonClick(view);
                }

            }
            );
        }
        // The finish and back views are held only in locals; they exist just to receive click
        // listeners.
        if (view_finish_set!= null) {
            view_finish_set.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(android.view.View view) {
                    DaFenSheZhiActivity_.this.onButtonClick(view);
                }

            }
            );
        }
        if (view_back!= null) {
            view_back.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(android.view.View view) {
                    DaFenSheZhiActivity_.this.onButtonClick(view);
                }

            }
            );
        }
        // Called last so initAfterViews can rely on every field being bound and every listener
        // being set.
        initAfterViews();
    }

    public static class DaFenSheZhiActivityIntentBuilder
        extends ActivityIntentBuilder<DaFenSheZhiActivity_.DaFenSheZhiActivityIntentBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public DaFenSheZhiActivityIntentBuilder(Context context) {
            super(context, DaFenSheZhiActivity_.class);
        }

        /**
         * Chooses who starts the activity: a support fragment first, then a platform fragment,
         * then an Activity context, and otherwise a plain start.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment!= null) {
                // This branch does not forward lastOptions, unlike the platform fragment and
                // Activity branches.
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A non-Activity context cannot receive a result, so requestCode is not
                        // used in this branch.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
