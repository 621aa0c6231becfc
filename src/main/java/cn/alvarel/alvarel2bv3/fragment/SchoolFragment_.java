/*
 * Subclass that supplies SchoolFragment's view handling. It inflates fragment_school_index when
 * the superclass returns no view, assigns the four @ViewById widgets after onViewCreated, and
 * clears them in onDestroyView. A private OnViewChangedNotifier links these steps: the instance
 * registers with it during onCreate, and the notifier later calls onViewChanged to fill the
 * fields.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import com.cjj.MaterialRefreshLayout;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SchoolFragment_ extends SchoolFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SchoolFragment_()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // This instance's notifier is made the static current one while init_ registers, so the
        // registration goes to onViewChangedNotifier_; the previous notifier is restored
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id)
    {
        // Returns null before onCreateView and after onDestroyView, so a lookup in those windows
        // yields null fields.
        if(contentView == null)
            return null;
        else
            return contentView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        if(contentView == null)
            contentView = inflater.inflate(R.layout.fragment_school_index, container, false);
        return contentView;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Setting these to null releases the old view hierarchy, and SchoolFragment's null checks
        // in its asynchronous callbacks depend on it.
        contentView = null;
        testTv = null;
        indexSchoolView = null;
        schoolRefresh = null;
        recyclerView = null;
    }

    private void init_(Bundle savedInstanceState)
    {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the superclass's onViewCreated, so the widget fields are still null during
        // that call and are assigned here.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews)
    {
        testTv = (TextView)hasViews.internalFindViewById(R.id.testTv);
        indexSchoolView = (MultiStateView)hasViews.internalFindViewById(R.id.index_school_mv);
        schoolRefresh = (MaterialRefreshLayout)hasViews.internalFindViewById(R.id.school_refresh);
        recyclerView = (RecyclerView)hasViews.internalFindViewById(R.id.recycler_view);
    }
}
