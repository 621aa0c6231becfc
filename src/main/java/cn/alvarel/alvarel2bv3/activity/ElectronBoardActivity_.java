/*
 * Subclass of ElectronBoardActivity that inflates R.layout.actitivy_electron_board, binds its
 * views into the superclass fields and routes the three image buttons to onViewClick. onCreate
 * installs its own OnViewChangedNotifier while it registers itself and runs the superclass
 * onCreate, then restores the previous notifier. Each setContentView overload then fires that
 * notifier, which calls onViewChanged to look up the views and finally initView. The nested intent
 * builder starts the activity for a result from whichever host it holds.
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
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.alvarel.alvarel2bv3.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ElectronBoardActivity_
    extends ElectronBoardActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier whose listeners are called from the setContentView overloads below.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap has to happen before init_ so that registerOnViewChangedListener adds this
        // activity to its own notifier. Restoring the saved notifier afterwards leaves the static
        // current notifier as it was before this onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating the layout here fires the notifier, so onViewChanged and initView run only
        // after super.onCreate has finished.
        setContentView(R.layout.actitivy_electron_board);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast to the caller's type. An id missing from the layout yields null, and a
        // view of another type fails with ClassCastException at the cast in onViewChanged.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after inflation means any setContentView call re-binds every field and runs
        // initView again.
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

    public static ElectronBoardActivity_ .ElectronBoardIntentBuilder intentBuilder(Context context) {
        return new ElectronBoardActivity_ .ElectronBoardIntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Ids absent from the current layout give null fields, which the null checks below skip
        // for the buttons.
        classBtn = ((ImageView) hasViews.internalFindViewById(R.id.iv_class_btn));
        schoolBtn = ((ImageView) hasViews.internalFindViewById(R.id.iv_shcool_btn));
        welcomeBtn = ((ImageView) hasViews.internalFindViewById(R.id.iv_welcome_btn));
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.rv_list));
        publishLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_publish_layout));
        deviceLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_device_layout));
        emptyLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_empty));
        // All three buttons forward to the same onViewClick, passing the clicked view along.
        if (classBtn != null) {
            classBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ElectronBoardActivity_.this.onViewClick(view);
                }

            }
            );
        }
        if (schoolBtn != null) {
            schoolBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ElectronBoardActivity_.this.onViewClick(view);
                }

            }
            );
        }
        if (welcomeBtn != null) {
            welcomeBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ElectronBoardActivity_.this.onViewClick(view);
                }

            }
            );
        }
        // Called last so initView sees every field already bound and every listener already set.
        initView();
    }

    public static class ElectronBoardIntentBuilder
        extends ActivityIntentBuilder<ElectronBoardActivity_.ElectronBoardIntentBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public ElectronBoardIntentBuilder(Context context) {
            super(context, ElectronBoardActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The host is chosen in order: support fragment, then platform fragment, then an
            // Activity context. Only a non-Activity context falls back to startActivity, which
            // drops requestCode, so no result comes back. The support-fragment path passes no
            // options bundle.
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
