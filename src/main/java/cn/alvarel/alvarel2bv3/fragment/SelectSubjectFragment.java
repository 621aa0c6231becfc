/*
 * Shows a list of child question entries, passed in at creation, both as rows in a RecyclerView
 * and as their number labels on a WheelView, and reports which entry the wheel points at.
 * newInstance stores the list in the fragment arguments. onActivityCreated reads it back and fills
 * both views. onSelectChanged maps the wheel index back to a list element, so it relies on
 * onActivityCreated having run first.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.SelectSubjectAdapter;
import cn.alvarel.alvarel2bv3.response.LianxiDetailNetModel;
import cn.alvarel.alvarel2bv3.widget.SpacesItemDecoration;
import cn.alvarel.alvarel2bv3.widget.WheelView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_select_subject_layout)
public class SelectSubjectFragment extends BaseLazyFragment {

    @ViewById(R.id.rv_list)
    RecyclerView rvList;
    @ViewById(R.id.main_wv)
    WheelView wheelView;

    private SelectSubjectAdapter adapter;
    List<LianxiDetailNetModel.QuestionEntity.ListEntity.ChildEntity> childList;
    private LianxiDetailNetModel.QuestionEntity.ListEntity.ChildEntity selectedChild;

    @Override
    protected void onLazyLoad() {

    }

    @Override
    protected void onLazyResume() {

    }

    @Override
    protected void onLazyPause() {

    }

    /**
     * Wheel labels were added in childList order, so the wheel index picks the matching child;
     * with three children and the wheel on index 2, this returns the third one.
     */
    public LianxiDetailNetModel.QuestionEntity.ListEntity.ChildEntity onSelectChanged() {
        selectedChild = childList.get(wheelView.getSeletedIndex());

        return selectedChild;
    }

    public static SelectSubjectFragment_ newInstance(List<LianxiDetailNetModel.QuestionEntity.ListEntity.ChildEntity> models) {
        Bundle args = new Bundle();
        // The cast needs the caller's list to be Serializable at runtime, or it throws
        // ClassCastException.
        args.putSerializable("child_list", (Serializable) models);
        // Creates the AndroidAnnotations-generated subclass, which inflates the layout and binds
        // the @ViewById fields.
        SelectSubjectFragment_ fragment = new SelectSubjectFragment_();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        childList = (List<LianxiDetailNetModel.QuestionEntity.ListEntity.ChildEntity>) getArguments().getSerializable("child_list");
        // Views are bound by this point, so rvList and wheelView can be used here.
        rvList.setLayoutManager(new LinearLayoutManager(getActivity()));
        SpacesItemDecoration itemDecoration = new SpacesItemDecoration(5);
        rvList.addItemDecoration(itemDecoration);
        adapter = new SelectSubjectAdapter(childList);
        rvList.setAdapter(adapter);
        // set offset of wheel
        wheelView.setOffset(1);
        // set newItems
        List<String> list = new ArrayList<>();
        for (LianxiDetailNetModel.QuestionEntity.ListEntity.ChildEntity child : childList) {
            list.add(child.getNumber());
        }
        wheelView.setItems(list);
        // set listener of item selected
        wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {

            }
        });
    }
}
