/*
 * Wires two behaviours onto views bound by id: the top check box shows or hides the stem block,
 * and scrolling the question list shows the floating status bar. The listeners are set in
 * onActivityCreated, which comes after the view is created, so the bound fields are already set.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.os.Bundle;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/* Exercise detail of one class: question list with a floating top bar and a foldable stem. */
@EFragment(R.layout.fragment_lianxi_class_detail)
public class LianxiClassDetailFragment extends BaseFragment {

    @ViewById(R.id.lianxi_detail_status_top_xuanfu) RelativeLayout topStatusLayout;
    @ViewById(R.id.lianxi_detail_root_mv) MultiStateView stateView;
    @ViewById(R.id.lianxi_detail_top_xuanfu_checked) AppCompatCheckBox topCheckBox;
    @ViewById(R.id.lianxi_detail_tigan) LinearLayout stemLayout;
    @ViewById(R.id.lianxi_detail_listview) ExpandableListView listView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        topCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // GONE rather than INVISIBLE, so the folded stem also gives up its space in the
                // layout.
                stemLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // firstVisibleItem counts flat rows, so the bar appears once row 0 has fully
                // scrolled out and hides again as soon as any part of it is back in view.
                topStatusLayout.setVisibility(firstVisibleItem > 0 ? View.VISIBLE : View.GONE);
            }
        });
    }
}
