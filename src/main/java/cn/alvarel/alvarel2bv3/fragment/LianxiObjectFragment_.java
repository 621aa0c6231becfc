/*
 * Subclass of LianxiObjectFragment that supplies its view and fills the inherited
 * expandableListView field once that view exists. In onCreate, init_ registers this fragment with
 * its own notifier. onViewCreated later fires that notifier, which calls onViewChanged to find the
 * list by id in rootView. onDestroyView clears both references.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import cn.alvarel.alvarel2bv3.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LianxiObjectFragment_
    extends LianxiObjectFragment
    implements HasViews, OnViewChangedListener
{

    private View rootView;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle aSavedInstanceState) {
        // The fragment's notifier is installed only around init_ so the registration lands there,
        // then the previous notifier is restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(aSavedInstanceState);
        super.onCreate(aSavedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView or after onDestroyView there is no view, so any lookup yields null.
        if (rootView == null) {
            return null;
        }
        return ((T) rootView.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        // A view from the superclass wins; the layout is inflated only as a fallback, unattached,
        // since the fragment's container attaches it.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_lianxi_object, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        expandableListView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // rootView is already set here, so the listener's lookup can succeed.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        expandableListView = ((ExpandableListView) hasViews.internalFindViewById(R.id.lianxi_object_expandablelistview));
    }

}
