/*
 * Adds view binding, click routing and an intent builder to the teacher selection screen. onCreate
 * registers the activity on its own notifier while the parent onCreate runs, restores the previous
 * notifier, then loads the layout. Each setContentView overload fires onViewChanged, which fills
 * the top bar, list, side bar, floating header, select-all and count fields, sends clicks on the
 * group row and right top-bar icon to onClickView, and finally calls initViews. The builder starts
 * this class from a fragment, an activity or a plain context.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.SideBar;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TeacherSelectActivity_
    extends TeacherSelectActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Receives the registration made in init_; setContentView notifications go only to listeners
     * registered on it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without this swap, init_ would register on whichever notifier was current and
        // onViewChangedNotifier_ would have no listener to call.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Loading the layout after the notifier is restored is what binds the view fields below.
        setContentView(R.layout.activity_teacher_select);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return ((T)(this.findViewById(id)));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each call rebinds every field and reattaches the listeners, so repeated calls also
        // repeat initViews.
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

    public static TeacherSelectActivity_.TeacherSelectIntentBuilder intentBuilder(Context context) {
        return new TeacherSelectActivity_.TeacherSelectIntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup is null when the id is missing from the loaded layout; only the two
        // clickable views are null-checked, and the rest go to initViews as found.
        this.topBarLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.teacher_select_topbar));
        this.leftIcon = ((IconTextView) hasViews.internalFindViewById(R.id.topbar_left_icon));
        this.titleView = ((TextView) hasViews.internalFindViewById(R.id.topbar_center_title));
        this.rightIcon = ((IconTextView) hasViews.internalFindViewById(R.id.topbar_right_icon));
        this.groupLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.teacher_select_group_lt));
        this.listView = ((ListView) hasViews.internalFindViewById(R.id.country_lvcountry));
        this.sideBar = ((SideBar) hasViews.internalFindViewById(R.id.sidrbar));
        this.dialogText = ((TextView) hasViews.internalFindViewById(R.id.dialog));
        this.floatingHeader = ((LinearLayout) hasViews.internalFindViewById(R.id.top_layout));
        this.floatingLetter = ((TextView) hasViews.internalFindViewById(R.id.top_char));
        this.selectAllButton = ((ImageButton) hasViews.internalFindViewById(R.id.all_select_btn));
        this.selectedCountView = ((TextView) hasViews.internalFindViewById(R.id.is_selected_textview));
        if (this.groupLayout != null) {
            // Both listeners delegate to onClickView, which gets the tapped view and must tell the
            // group row from the right icon itself; leftIcon, selectAllButton and the side bar get
            // no listener here.
            this.groupLayout.setOnClickListener((new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TeacherSelectActivity_.this.onClickView(view);
                }

            }
            ));
        }
        if (this.rightIcon != null) {
            this.rightIcon.setOnClickListener((new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TeacherSelectActivity_.this.onClickView(view);
                }

            }
            ));
        }
        // Called after binding so initViews can rely on the fields above.
        initViews();
    }

    public static class TeacherSelectIntentBuilder
        extends ActivityIntentBuilder<TeacherSelectActivity_.TeacherSelectIntentBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public TeacherSelectIntentBuilder(Context context) {
            super(context, TeacherSelectActivity_.class);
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
