/*
 * Shows a two-page tabbed pager for one exercise: a detail page built from the exercise, grade and
 * course ids in the launching intent's extras, and an answer page. setupViews reads those ids,
 * fills the page and fragment lists, wires the adapter, pager and tab indicator, and registers
 * with EventBus. onDestroy unregisters it. While the answer page reports its commit control
 * visible, a back press asks for confirmation before closing, and an event-bus message with code
 * 112 also closes the screen.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.Fragment;
import android.content.DialogInterface;
import android.view.View;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.fragment.LianxiAnswerFragment;
import cn.alvarel.alvarel2bv3.fragment.LianxiGradeDetailFragment_;
import cn.alvarel.alvarel2bv3.indicator.PageModel;
import cn.alvarel.alvarel2bv3.indicator.TabPageIndicator;
import cn.alvarel.alvarel2bv3.indicator.PageFragmentAdapter;
import cn.alvarel.alvarel2bv3.widget.NoScrollViewPager;
import cn.alvarel.alvarel2bv3.widget.MessageDialog;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EActivity(R.layout.activity_lianxi_grade_detail)
public class LianxiGradeDetailActivity extends BaseActivity {
    private PageFragmentAdapter pagerAdapter;
    /**
     * Filled alongside pageModels by initPages, so index i in one list matches index i in the
     * other; the adapter depends on this pairing.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private List<PageModel> pageModels = new ArrayList<>();
    @ViewById(R.id.indicator)
    TabPageIndicator indicator;
    @ViewById(R.id.viewpager)
    NoScrollViewPager viewPager;
    private String exerciseId;
    private String gradeId;
    private String courseId;
    /**
     * Held separately because setAnswer and onBackPressed call it directly; it stays null until
     * initPages runs.
     */
    private LianxiAnswerFragment answerFragment;
    private MessageDialog dialog;

    public LianxiAnswerFragment getAnswerFragment() {
        return answerFragment;
    }

    @AfterViews
    void setupViews() {
        // getExtras() must be non-null here or this line throws, so the launching intent has to
        // carry extras.
        exerciseId = getIntent().getExtras().getString("exercise_id");
        gradeId = getIntent().getExtras().getString("grade_id");
        courseId = getIntent().getExtras().getString("course_id");
        setCenterTitle("年级练习分析");
        // Runs after the ids are read because both fragments are created with them, and before
        // initAdapter so the lists are filled when the adapter is attached.
        initPages();
        initAdapter();
        viewPager.setAdapter(pagerAdapter);
        // The limit equals the page count (2), so the pager keeps both fragments alive and the
        // answer page keeps its state across tab switches.
        viewPager.setOffscreenPageLimit(pageModels.size());
        indicator.setVisibility(View.VISIBLE);
        indicator.setViewPager(viewPager, 0);
        EventBus.getDefault().register(this);
    }

    private void initAdapter() {
        // The adapter reads the live lists by position instead of copying them.
        pagerAdapter = new PageFragmentAdapter(getFragmentManager()) {
            @Override
            public CharSequence getTitle(int position) {
                return pageModels.get(position).getName();
            }

            @Override
            public PageModel getPageModel(int position) {
                return pageModels.get(position);
            }

            @Override
            public int getPageCount() {
                return pageModels.size();
            }

            @Override
            public Fragment getFragment(int position) {
                return fragments.get(position);
            }
        };

    }

    private void initPages() {

        PageModel pageModel = new PageModel(0, "详情");
        pageModels.add(pageModel);
        Fragment fragment = LianxiGradeDetailFragment_.newInstance(exerciseId, gradeId, courseId, 0);
        fragments.add(fragment);

        pageModel = new PageModel(0, "答案");
        pageModels.add(pageModel);
        answerFragment = LianxiAnswerFragment.newInstance(exerciseId);
        fragments.add(answerFragment);
    }

    /**
     * Forwards to the answer fragment, so it needs setupViews to have run first.
     */
    public void setAnswer(int op, String name) {
        answerFragment.setModeAndHash(op, name);
    }

    @Override
    public void onBackPressed() {
        if (answerFragment.isCommitVisible()) {
            dialog = MessageDialog.builder(this)
                    .setMessage("放弃上传练习答案？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Uses the field because the dialog parameter shadows it here.
                            LianxiGradeDetailActivity.this.dialog.dismiss();
                            finish();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The last tab is the answer page (index 1 of 2), so cancelling
                            // returns the user there.
                            indicator.selectTab(fragments.size() - 1);
                        }
                    }).create();
            dialog.show();
        } else {
            super.onBackPressed();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventMessage event) {
        // Only this code is acted on; any other EventMessage is ignored.
        if (event.getCode() == 112) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
