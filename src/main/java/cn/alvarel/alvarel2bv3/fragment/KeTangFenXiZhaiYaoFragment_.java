/*
 * Subclass that binds the parent's view fields and triggers its init. onCreate registers this
 * instance with its own notifier and then restores the previous one, and onCreateView inflates the
 * summary layout when the parent supplies no view. onViewCreated fires the notifier, which calls
 * onViewChanged to look up each view by id and then run init. onDestroyView drops the root and
 * every bound view.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.widget.chart.ChartLayout;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class KeTangFenXiZhaiYaoFragment_
        extends KeTangFenXiZhaiYaoFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Root returned by onCreateView; every lookup goes through it until the view is destroyed.
     */
    private View rootView;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes the registration in init_ land on this instance's notifier, and restoring
        // it afterwards leaves any outer notifier as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView or after onDestroyView there is no root, so lookups return null.
        if (rootView == null) {
            return null;
        }
        return rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        // The parent doesn't override onCreateView, so the default null comes back and the layout
        // is inflated here without attaching it to the container.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_ketangfenxi_zhaiyao_layout, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Clearing the references lets the destroyed view hierarchy be released while the fragment
        // itself stays alive.
        super.onDestroyView();
        rootView = null;
        chartView = null;
        avgCorrectNumText = null;
        correctUnitText = null;
        avgCorrectNameText = null;
        classPersonNumText = null;
        scoreUnitText = null;
        classPersonNameText = null;
        commitNumText = null;
        commitText = null;
        unCommitNumText = null;
        unCommitText = null;
        bottomWarnText = null;
        loadDataView = null;
        emptyDataView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the root has been stored, so the lookups in onViewChanged can find the views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        chartView = ((ChartLayout) hasViews.internalFindViewById(R.id.chartView));
        avgCorrectNumText = ((TextView) hasViews.internalFindViewById(R.id.tv_avg_correct_num));
        correctUnitText = ((TextView) hasViews.internalFindViewById(R.id.tv_correct_unit));
        avgCorrectNameText = ((TextView) hasViews.internalFindViewById(R.id.tv_avg_correct_name));
        classPersonNumText = ((TextView) hasViews.internalFindViewById(R.id.tv_class_person_num));
        scoreUnitText = ((TextView) hasViews.internalFindViewById(R.id.tv_score_unit));
        classPersonNameText = ((TextView) hasViews.internalFindViewById(R.id.tv_class_person_name));
        commitNumText = ((TextView) hasViews.internalFindViewById(R.id.tv_commit_num));
        commitText = ((TextView) hasViews.internalFindViewById(R.id.tv_commit));
        unCommitNumText = ((TextView) hasViews.internalFindViewById(R.id.tv_un_commit_num));
        unCommitText = ((TextView) hasViews.internalFindViewById(R.id.tv_un_commit));
        bottomWarnText = ((TextView) hasViews.internalFindViewById(R.id.bottom_warn));
        loadDataView = hasViews.internalFindViewById(R.id.load_data);
        emptyDataView = hasViews.internalFindViewById(R.id.empty_data);
        // Called only after every field above is assigned, because init sets listeners on the
        // labels and starts the load.
        init();
    }

}
