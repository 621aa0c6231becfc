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
    private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(annotationHelper);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (rootView_ == null) {
            return null;
        }
        return ((T) rootView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView_ == null) {
            rootView_ = inflater.inflate(R.layout.fragment_im_teacher, container, false);
        }
        return rootView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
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
        annotationHelper.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        countryListView = ((ListView) finder.internalFindViewById(R.id.country_lvcountry));
        sideBar = ((SideBar) finder.internalFindViewById(R.id.sidrbar));
        dialogText = ((TextView) finder.internalFindViewById(R.id.dialog));
        topLayout = ((LinearLayout) finder.internalFindViewById(R.id.top_layout));
        topCharText = ((TextView) finder.internalFindViewById(R.id.top_char));
        stateView = ((MultiStateView) finder.internalFindViewById(R.id.im_teacher_stateview));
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
