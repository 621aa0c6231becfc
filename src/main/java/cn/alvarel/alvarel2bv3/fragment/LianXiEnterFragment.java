/*
 * Shows a vertical list of grade items passed in through fragment arguments, and opens a
 * class-list screen when an item's child view is tapped. newInstance packs the list and an int
 * type into a Bundle, onCreate reads them back into fields, and onActivityCreated builds the
 * adapter from those fields, so the fragment must be created through newInstance before it is
 * attached.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.activity.LianxiClassListActivity_;
import cn.alvarel.alvarel2bv3.adapter.LianXiEnterAdapter;
import cn.alvarel.alvarel2bv3.response.LianxiEnterResponse;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.io.Serializable;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_lianxi_enter)
public class LianXiEnterFragment extends Fragment  {

    private List<LianxiEnterResponse.ItemGradeBean> gradeList;

    private LianXiEnterAdapter adapter;

    /**
     * Replaced in onCreate; Bundle.getInt yields 0, not -1, if the key is missing.
     */
    private int itemType=-1;

    @ViewById(value = R.id.rv_list)
    RecyclerView recyclerView;

    /**
     * The list is stored as Serializable, so its runtime class must implement Serializable or the
     * cast fails.
     */
    public static LianXiEnterFragment_ newInstance(List<LianxiEnterResponse.ItemGradeBean> bean,int type) {
        Bundle args = new Bundle();
        args.putSerializable("teacher_bean",(Serializable) bean);
        args.putInt("teacher_type",type);
        LianXiEnterFragment_ fragment = new LianXiEnterFragment_();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the same keys newInstance writes; getArguments would be null for a fragment built
        // any other way.
        gradeList = (List<LianxiEnterResponse.ItemGradeBean>) getArguments().getSerializable("teacher_bean");
        itemType = getArguments().getInt("teacher_type");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    /**
     * gradeList is shared with the adapter, so a click position indexes the same list shown on
     * screen.
     */
    private void initView() {
        adapter = new LianXiEnterAdapter(gradeList,itemType);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    // Only this child id is handled; clicks on any other child view do nothing.
                    case R.id.ll_all_check:
                        // Passes type 11 and class_id "0", and turns the numeric grade and course
                        // ids into strings by concatenation.
                        LianxiClassListActivity_.intentBuilder(getActivity())
                                .extra("type", 11)
                                .extra("grade_id", gradeList.get(position).getGrade_id()+"")
                                .extra("class_id", "0").extra("course_id", gradeList.get(position).getCourse_id()+"").extra("grade_name", gradeList.get(position).getItem_name())
                                .extra("title", gradeList.get(position).getItem_name())
                                .extra("group_id", gradeList.get(position).getGroup_id())
                                .start();
                        break;
                }

            }
        });
    }


}
