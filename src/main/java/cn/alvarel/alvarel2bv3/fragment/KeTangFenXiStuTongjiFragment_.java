/*
 * Subclass that newInstance creates; it inflates the layout and fills the ViewById fields of
 * KeTangFenXiStuTongjiFragment. onCreate registers this object with its own OnViewChangedNotifier,
 * and onCreateView keeps the root view. onViewCreated then fires that notifier, whose
 * onViewChanged callback looks up each view by id and calls setupViews. onDestroyView drops the
 * root and every view reference.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.widget.SortSelectorView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class KeTangFenXiStuTongjiFragment_
        extends KeTangFenXiStuTongjiFragment
        implements HasViews, OnViewChangedListener
{

    private View rootView;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment's notifier must be current while init_ registers this listener. The
        // previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
            // Returns null before onCreateView and after onDestroyView, when rootView is null.
            return  ( rootView == null)?null:((T) rootView.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Inflates the annotated layout only when the superclass supplies no view.
        if ( rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_ketangfenxi_stu_tongji_layout, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulling the references frees the old view hierarchy while the fragment instance lives
        // on; the next onViewChanged assigns them again.
        rootView = null;
        sequenceSorter = null;
        rightNumSorter = null;
        rightRateSorter = null;
        recyclerView = null;
        recyclerContainer = null;
        loadDataView = null;
        emptyDataView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, so setupViews and its data request run each time a view is
        // created.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        sequenceSorter = ((SortSelectorView) hasViews.internalFindViewById(R.id.tv_number));
        rightNumSorter = ((SortSelectorView) hasViews.internalFindViewById(R.id.tv_correct_number));
        rightRateSorter = ((SortSelectorView) hasViews.internalFindViewById(R.id.tv_correct_rate));
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        recyclerContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_recycler));
        loadDataView = hasViews.internalFindViewById(R.id.load_data);
        emptyDataView = hasViews.internalFindViewById(R.id.empty_data);
        // setupViews runs last because it uses the header fields assigned above.
        setupViews();
    }

}
