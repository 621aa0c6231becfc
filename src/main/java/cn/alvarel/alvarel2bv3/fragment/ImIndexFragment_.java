/*
 * Subclass that inflates fragment_index_communcation and binds the parent's four view fields.
 * onCreate briefly installs this instance's OnViewChangedNotifier so that init_ registers with it.
 * onViewCreated fires that notifier, onViewChanged looks up the views in rootView_, and
 * onDestroyView sets them to null again. The fields are therefore usable only between
 * onViewCreated and onDestroyView, a window that includes onActivityCreated.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.indicator.TabPageIndicator;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.NoScrollViewPager;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ImIndexFragment_
        extends ImIndexFragment
        implements HasViews, OnViewChangedListener
{

    private View rootView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Puts back whichever notifier was installed before, so registrations made elsewhere go to
        // their own notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null before inflation or after onDestroyView, so onViewChanged would then store null in
        // each field.
        if (rootView_ == null) {
            return null;
        }
        return ((T) rootView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Inflates the annotated layout only when the superclass returns no view.
        if (rootView_ == null) {
            rootView_ = inflater.inflate(R.layout.fragment_index_communcation, container, false);
        }
        return rootView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView_ = null;
        tabIndicator = null;
        viewPager = null;
        titleView = null;
        addButton = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        tabIndicator = ((TabPageIndicator) hasViews.internalFindViewById(R.id.indicator));
        viewPager = ((NoScrollViewPager) hasViews.internalFindViewById(R.id.viewpager));
        titleView = ((TextView) hasViews.internalFindViewById(R.id.index_top_title));
        addButton = ((IconTextView) hasViews.internalFindViewById(R.id.index_top_add));
    }

}
