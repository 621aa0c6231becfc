/*
 * Hosts the messaging tab screen: three child fragments (recent, parent, teacher) in a
 * NoScrollViewPager under a tab indicator, and a title-bar button that opens a popup with two
 * group-send entries. onActivityCreated builds the pages and the adapter, then the title bar. The
 * popup is built on the first tap and reused; each entry closes it and starts a selection screen
 * for parents or teachers with a selection count of zero.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.app.Fragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseCommuncationFragment;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.activity.ParentSelectActivity_;
import cn.alvarel.alvarel2bv3.activity.TeacherSelectActivity_;
import cn.alvarel.alvarel2bv3.indicator.PageFragmentAdapter;
import cn.alvarel.alvarel2bv3.indicator.PageModel;
import cn.alvarel.alvarel2bv3.indicator.TabPageIndicator;
import cn.alvarel.alvarel2bv3.utils.ChatLocalDao;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.NoScrollViewPager;

import java.util.ArrayList;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_index_communcation)
public class ImIndexFragment extends BaseCommuncationFragment {

    @ViewById(R.id.indicator)
    TabPageIndicator tabIndicator;

    @ViewById(R.id.viewpager)
    NoScrollViewPager viewPager;

    @ViewById(R.id.index_top_title)
    TextView titleView;

    @ViewById(R.id.index_top_add)
    IconTextView addButton;

    private PopupWindow popupWindow;

    /**
     * Indexed by page position, so its order must match the order in which fragments are added in
     * onActivityCreated.
     */
    private String[] titles = new String[]{"最近", "家长", "老师"};

    private PageFragmentAdapter pagerAdapter;

    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

    public static ImIndexFragment newInstance() {
        return new ImIndexFragment_();
    }


    @Override
    protected void onMessageReceived(String message) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        tabIndicator.setVisibility(View.GONE);
        // Cleared first so that a repeated onActivityCreated does not append three more pages.
        // With six fragments, getPageModel would read titles[3] and throw.
        fragments.clear();
        fragments.add(ImRecentFragment.newInstance());
        fragments.add(ImParentFragment.newInstance());
        fragments.add(ImTeacherFragment.newInstance());
        pagerAdapter = new PageFragmentAdapter(getChildFragmentManager()) {

            @Override
            public PageModel getPageModel(int position) {
                PageModel model = new PageModel(titles[position], 0);
                return model;
            }

            @Override
            public Fragment getPageFragment(int position) {
                return fragments.get(position);
            }

            @Override
            public int getPageCount() {
                return fragments.size();
            }
        };
        // A limit equal to the page count (3) keeps every tab's fragment alive while the user
        // switches tabs.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(pagerAdapter);
        // The indicator stays hidden until the pager is attached and page 0 is selected, and is
        // shown only after that.
        tabIndicator.setViewPager(viewPager, 0);
        tabIndicator.setVisibility(View.VISIBLE);
        initTitleBar();
    }

    private void initTitleBar() {
        titleView.setText(getString(R.string.index_im));
        addButton.setVisibility(View.VISIBLE);
        addButton.setText(R.string.group_send_text);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMenu(addButton);
            }
        });
    }

    private void showPopupMenu(View view) {
        // Built once and reused on later taps; the click handlers dismiss this same instance.
        if (popupWindow == null) {
            View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_normal, null);
            LinearLayout one = (LinearLayout) contentView.findViewById(R.id.pop_one);
            LinearLayout two = (LinearLayout) contentView.findViewById(R.id.pop_two);
            IconTextView iconOne = (IconTextView) contentView.findViewById(R.id.pop_one_icon);
            IconTextView iconTwo = (IconTextView) contentView.findViewById(R.id.pop_two_icon);
            iconOne.setVisibility(View.GONE);
            iconTwo.setVisibility(View.GONE);
            TextView labelOne = (TextView) contentView.findViewById(R.id.pop_one_lab);
            TextView labelTwo = (TextView) contentView.findViewById(R.id.pop_two_label);
            labelOne.setText(R.string.parent_group_send);
            labelTwo.setText(R.string.teacher_group_send);
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
            popupWindow.setFocusable(true);
            popupWindow.setTouchable(true);
            // Being focusable with outside touches enabled lets a tap outside close the popup. The
            // transparent background keeps only the inflated menu visible.
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

            one.setClickable(true);
            two.setClickable(true);

            /**
             * 家长分组群发
             */
            one.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    Bundle bundle = new Bundle();
                    // The parent groups come from ImParentFragment's static accessor and are
                    // passed as a Serializable inside a nested bundle, with selectNumber 0.
                    bundle.putSerializable("grouplist", ImParentFragment.getGroupModels());
                    ParentSelectActivity_.intentBuilder(getActivity())
                            .extra("from", "ParentIsSelectedActivity")
                            .extra("grouplist", bundle)
                            .extra("selectNumber", 0).start();
                }
            });

            /**
             * 老师群发
             */
            two.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    Bundle bundle = new Bundle();
                    // The teacher list from the local chat store is cast to ArrayList so it can be
                    // stored in the bundle as a Serializable.
                    bundle.putSerializable("teacherList", (ArrayList) ChatLocalDao.getTeachers(getActivity()));
                    //群发，传0
                    bundle.putInt("checkNum", 0);
                    TeacherSelectActivity_
                            .intentBuilder(getActivity())
                            .extra("bundle", bundle)
                            .start();
                }
            });
        }
        popupWindow.showAsDropDown(view);
    }

}
