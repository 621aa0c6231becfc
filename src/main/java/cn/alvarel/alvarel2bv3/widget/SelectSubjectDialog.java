/*
 * Shows a two-step picker as a dialog fixed to the bottom of the screen: the first page picks
 * items from the child list and the second chooses how to add them. newInstance packs the caller's
 * list, map and ids into the argument Bundle, and onActivityCreated unpacks them before initViews
 * builds both page fragments and the pager. Buttons are the only way between pages: next goes
 * forward and hands the current selection to the second page, while cancel goes back or closes the
 * dialog. initViews needs rootView, so onCreateView must run before onActivityCreated.
 */
package cn.alvarel.alvarel2bv3.widget;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.fragment.SelectAddTypeFragment;
import cn.alvarel.alvarel2bv3.fragment.SelectSubjectFragment;
import cn.alvarel.alvarel2bv3.indicator.PageFragmentAdapter;
import cn.alvarel.alvarel2bv3.indicator.PageModel;
import cn.alvarel.alvarel2bv3.indicator.TabPageIndicator;
import cn.alvarel.alvarel2bv3.response.DaoxueDetailDetailsModel;
import cn.alvarel.alvarel2bv3.response.LianxiDetailNetModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SelectSubjectDialog extends DialogFragment {


    private View rootView;
    private TextView cancelView;
    private TextView nextView;
    private TextView titleView;
    private NoScrollViewPager viewPager;
    private TabPageIndicator tabIndicator;
    /**
     * The list order sets the page index: 0 is subjectFragment and 1 is addTypeFragment, and both
     * click handlers test getCurrentItem against these numbers.
     */
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * getPageModel reads this array by page position, so it must have at least as many entries as
     * fragments.
     */
    private String[] tabTitles = new String[]{"最近", "家长"};
    private PageFragmentAdapter adapter;
    private SelectSubjectFragment subjectFragment;
    private SelectAddTypeFragment addTypeFragment;

    private List<LianxiDetailNetModel.QuestionEntity.ListEntity.ChildEntity> childList;
    private Map<String, DaoxueDetailDetailsModel.ListEntity> dataMap;
    private String courseId;
    private String exerciseId;
    private String gradeId;
    private String classId;
    private String groupId;

    /**
     * The list and map are cast to Serializable, so the instances passed in must really implement
     * it or the cast throws. The keys here must match the ones read back in onActivityCreated.
     */
    public static SelectSubjectDialog newInstance(List<LianxiDetailNetModel.QuestionEntity.ListEntity.ChildEntity> mList,
                                                  Map<String, DaoxueDetailDetailsModel.ListEntity> map,
                                                  String course_id, String group_id, String grade_id, String class_id,
                                                  String mExerciseID) {
        SelectSubjectDialog selectQuestionDialog = new SelectSubjectDialog();
        Bundle args = new Bundle();
        args.putSerializable("child_list", (Serializable) mList);
        args.putSerializable("map", (Serializable) map);
        args.putString("course_id", course_id);
        args.putString("group_id", group_id);
        args.putString("grade_id", grade_id);
        args.putString("class_id", class_id);
        args.putString("mExerciseID", mExerciseID);
        selectQuestionDialog.setArguments(args);
        return selectQuestionDialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // Window animation and bottom gravity are set on each onStart, before the size is applied
        // below.
        dialog.getWindow().setWindowAnimations(R.style.dialogAnimation);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        // 是否需要自定义大小
        if (dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            // The height comes from the screen width, not its height: a 1080 px wide screen gives
            // a dialog 810 px tall, stretched across the full width.
            int height = (int) ((float) dm.widthPixels * .75f);
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect when called before the dialog is created, which is why it
        // sits in onCreate.
        setStyle(STYLE_NORMAL, R.style.MyDialogTheme);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_select_subject_dialog, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // These are unchecked casts back to the types newInstance stored under the same keys.
        childList = (List<LianxiDetailNetModel.QuestionEntity.ListEntity.ChildEntity>) getArguments().getSerializable("child_list");
        dataMap = (Map<String, DaoxueDetailDetailsModel.ListEntity>) getArguments().getSerializable("map");
        courseId = getArguments().getString("course_id");
        groupId = getArguments().getString("group_id");
        gradeId = getArguments().getString("grade_id");
        classId = getArguments().getString("class_id");
        exerciseId = getArguments().getString("mExerciseID");
        // Must run after the fields above are filled, because both fragments are built from them.
        initViews();
    }

    private void initViews() {
        cancelView = (TextView) rootView.findViewById(R.id.tv_cancel);
        nextView = (TextView) rootView.findViewById(R.id.tv_next);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        viewPager = (NoScrollViewPager) rootView.findViewById(R.id.viewpager);
        tabIndicator = (TabPageIndicator) rootView.findViewById(R.id.indicator);

        subjectFragment = SelectSubjectFragment.newInstance(childList);
        addTypeFragment = SelectAddTypeFragment.newInstance(courseId, groupId, gradeId, classId, exerciseId);
        // The second page can close the whole dialog through this callback once it has finished
        // its action.
        addTypeFragment.setListener(new SelectAddTypeFragment.ActionListener() {
            @Override
            public void onAction() {
                getDialog().dismiss();
            }
        });
        fragments.add(subjectFragment);
        fragments.add(addTypeFragment);

        adapter = new PageFragmentAdapter(getChildFragmentManager()) {
            @Override
            public PageModel getPageModel(int position) {
                return new PageModel(tabTitles[position], 0);
            }

            @Override
            public Fragment getFragment(int position) {
                return fragments.get(position);
            }

            @Override
            public int getPageCount() {
                return fragments.size();
            }
        };

        // With the limit equal to the page count, neither page is torn down while the other is
        // shown, so the selection on page 0 survives going forward and back.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(adapter);
        // The indicator is bound to the pager but hidden, so no tab bar is shown.
        tabIndicator.setViewPager(viewPager, 0);
        tabIndicator.setVisibility(View.GONE);

        bindListeners();
    }

    private void bindListeners() {
        nextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only acts on page 0. Next is hidden afterwards, so it cannot be pressed again on
                // page 1.
                if (viewPager.getCurrentItem() == 0) {
                    viewPager.setCurrentItem(1);
                    nextView.setVisibility(View.GONE);
                    cancelView.setText("上一步");
                    titleView.setText("选择添加方式");
                    // The selection is read at click time and passed on, so after going back and
                    // changing it, the user must press next again to refresh what page 1 holds.
                    addTypeFragment.setData(subjectFragment.onSelectChanged(), dataMap);
                }
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On page 1 the cancel button works as a back step and restores page 0's labels
                // and the next button. On page 0 it closes the dialog.
                if (viewPager.getCurrentItem() == 1) {
                    viewPager.setCurrentItem(0);
                    cancelView.setText("取消");
                    titleView.setText("选择题目");
                    nextView.setVisibility(View.VISIBLE);
                } else {
                    dismiss();
                }
            }
        });
    }

}
