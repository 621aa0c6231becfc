/*
 * Binds the view fields of MessageCenterFragment to their widgets once the view exists: a refresh
 * layout, a recycler list, a drawer with a navigation view, and user and school text and image
 * views. onCreate briefly installs this instance's OnViewChangedNotifier so init_ registers the
 * fragment on it, then restores the previous notifier. onCreateView keeps the parent's root view,
 * inflating fragment_message_center when the parent returns null, and onViewCreated fires the
 * notifier so onViewChanged can look up each id in that root. onDestroyView clears the root and
 * every bound field.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;

import com.facebook.drawee.view.SimpleDraweeView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MessageCenterFragment_ extends MessageCenterFragment
        implements HasViews, OnViewChangedListener
{

    private View rootView;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is kept so it can be restored after registration.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restoring it keeps later registrations elsewhere off this fragment's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // With no root, before onCreateView or after onDestroyView, every lookup gives null.
        if (rootView == null) {
            return null;
        }
        return ((T) rootView.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Falls back to inflating fragment_message_center without attaching it, since the fragment
        // manager adds the view to the container.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_message_center, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing happens after the parent's teardown, so the parent still sees its widgets
        // inside onDestroyView.
        rootView = null;
        refreshLayout = null;
        recyclerView = null;
        drawerLayout = null;
        userIconView = null;
        teacherGroupView = null;
        schoolNameView = null;
        userNameView = null;
        navView = null;
        drawerZhaqLayout = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The widgets are bound only after the parent's onViewCreated returns.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the layout leaves its field null, and a widget of the wrong class
        // fails here with ClassCastException.
        refreshLayout = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.refresh_layout));
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerview));
        drawerLayout = ((DrawerLayout) hasViews.internalFindViewById(R.id.drawer_layout));
        userIconView = ((SimpleDraweeView) hasViews.internalFindViewById(R.id.user_icon));
        teacherGroupView = ((TextView) hasViews.internalFindViewById(R.id.teacher_group));
        schoolNameView = ((TextView) hasViews.internalFindViewById(R.id.school_name));
        userNameView = ((TextView) hasViews.internalFindViewById(R.id.user_name));
        navView = ((NavigationView) hasViews.internalFindViewById(R.id.nav_view));
        drawerZhaqLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.drawer_zhaq_layout));
    }

}
