/*
 * Extends ImTeacherFragment so that its view fields are filled from the fragment_im_teacher layout
 * and taps on list rows reach onTeacherItemClick. onCreate registers this fragment with its own
 * notifier. onCreateView supplies the root view. onViewCreated fires the notifier, which calls
 * onViewChanged to look up each view by id. onDestroyView clears those references again.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;
import cn.alvarel.alvarel2bv3.widget.SideBar;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ImTeacherFragment_
    extends ImTeacherFragment
    implements HasViews, OnViewChangedListener
{

    private View rootView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is made the current one only while onCreate runs, so the
        // registration in init_ lands on it. The previous notifier is then restored so that later
        // registrations elsewhere are not redirected here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lookups before onCreateView or after onDestroyView return null instead of throwing.
        if (rootView_ == null) {
            return null;
        }
        return ((T) rootView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The parent's own view takes precedence; the layout is inflated only when super returns
        // null, with attachToRoot false because the fragment machinery adds the view to the
        // container itself.
        if (rootView_ == null) {
            rootView_ = inflater.inflate(R.layout.fragment_im_teacher, container, false);
        }
        return rootView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing happens after super so the parent's onDestroyView can still use the fields, and
        // it stops the fragment from holding the destroyed view tree.
        rootView_ = null;
        countryListView = null;
        sideBar = null;
        dialogText = null;
        topLayout = null;
        topCharText = null;
        stateView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This triggers onViewChanged, so the fields are bound only after super.onViewCreated
        // returns; parent code in onViewCreated still sees them as null.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        countryListView = ((ListView) hasViews.internalFindViewById(R.id.country_lvcountry));
        sideBar = ((SideBar) hasViews.internalFindViewById(R.id.sidrbar));
        dialogText = ((TextView) hasViews.internalFindViewById(R.id.dialog));
        topLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.top_layout));
        topCharText = ((TextView) hasViews.internalFindViewById(R.id.top_char));
        stateView = ((MultiStateView) hasViews.internalFindViewById(R.id.im_teacher_stateview));
        // A missing id gives a null field, so the click listener is attached only when the list
        // was found.
        if (countryListView != null) {
            countryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    onTeacherItemClick(position);
                }

            });
        }
    }

}
