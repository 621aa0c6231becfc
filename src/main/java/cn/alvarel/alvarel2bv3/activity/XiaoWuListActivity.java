/*
 * Shows one list screen for leave, repair, vehicle-use or going-out requests, chosen by the
 * integer "type" extra (1 to 4). Once the layout's views are injected, initViews sets the title
 * and right-hand action label. Depending on the "user_permission" extra, it then either puts one
 * fragment into the content container or builds a two-tab pager over parallel page and fragment
 * lists. menuClick opens the matching publish screen for the same type. Nested static helpers turn
 * an integer status code into a two-element array holding a label and a hex colour.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.fragment.BaoXiuManagerFragment_;
import cn.alvarel.alvarel2bv3.fragment.MyBaoxiuFragment_;
import cn.alvarel.alvarel2bv3.fragment.MyQingJiaFragment_;
import cn.alvarel.alvarel2bv3.fragment.MyYongCheFragment_;
import cn.alvarel.alvarel2bv3.fragment.QingJiaManagerFragment_;
import cn.alvarel.alvarel2bv3.fragment.WaichuListFragment_;
import cn.alvarel.alvarel2bv3.fragment.YongCheManagerFragment_;
import cn.alvarel.alvarel2bv3.indicator.PageFragmentAdapter;
import cn.alvarel.alvarel2bv3.indicator.PageModel;
import cn.alvarel.alvarel2bv3.indicator.TabPageIndicator;
import cn.alvarel.alvarel2bv3.widget.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_qingjia_list)
public class XiaoWuListActivity extends BaseActivity {
    @ViewById(R.id.indicator_root)
    LinearLayout indicatorRoot;
    @ViewById(R.id.indicator)
    TabPageIndicator tabIndicator;
    @ViewById(R.id.viewpager)
    NoScrollViewPager viewPager;
    /**
     * Built by createAdapter; its callbacks read pages and fragments, so both lists must exist
     * before the pager asks for items.
     */
    private PageFragmentAdapter adapter;
    private List<PageModel> pages;
    private List<Fragment> fragments;
    private int type;//用来标识是请假 报修 用车 外出
    /**
     * Zero means only the user's own list is shown with no tabs; any other value shows the tabbed
     * pager.
     */
    private int userPermission=0;

    @AfterViews
    void initViews() {
        setTheme(R.style.ActionSheetStyleIOS7);
        // The launching intent must carry extras. A missing "type" reads as 0, which matches no
        // branch here, so no title, no page and no menu action is set.
        type = getIntent().getExtras().getInt("type");
        // If the extra is absent this defaults to 1, so a caller that omits it gets the tabbed
        // layout, not the single list.
        userPermission=getIntent().getExtras().getInt("user_permission",1);
        if (type == 1) {
            setCenterTitle("请假");
            setRightIcon("我要请假");
        } else if (type == 2) {
            setCenterTitle("报修");
            setRightIcon("我要报修");
        } else if (type == 3) {
            setCenterTitle("用车");
            setRightIcon("我要用车");
        } else if(type==4){
            setCenterTitle("外出");
            setRightIcon("我要外出");
            // Going out ignores the permission extra and always gets both tabs.
            userPermission=1;
        }
        getRightIcon().setClickable(true);
        // Example: type 2 with permission 0 shows only the personal repair list; type 2 with
        // permission 1 shows the repair management tab and the personal repair tab.
        if (userPermission == 0) {
            showSingleFragment();
        } else {
            setupTabs();
        }
    }

    @Override
    public void menuClick(View view) {

        // Branches on the same type code as initViews, so the right action opens the publish
        // screen that matches the list being shown; any other code does nothing.
        switch (type) {
            case 1:
                LeavePublishActivity_.intentBuilder(this).start();
                break;
            case 2:
                FixPublishActivity_.intentBuilder(this).start();
                break;
            case 3:
                MyUserCarActivity_.createIntentBuilder(this).start();
                break;
            case 4:
                OutPublishActivity_.intent(this).start();
                break;
            default:
                break;
        }
    }


    // 显示一个Fragment
    private void showSingleFragment() {
        // Hides the tab strip, since only one page is shown.
        indicatorRoot.setVisibility(View.GONE);
        if (type == 1) {
            switchFragment(null, MyQingJiaFragment_.newInstance());
        } else if (type == 2) {
            switchFragment(null, MyBaoxiuFragment_.newInstance());
        } else if (type == 3) {
            switchFragment(null, MyYongCheFragment_.newInstance());
        } else if (type == 4) {
            // Uses the same argument as the first going-out tab built in buildPages.
            switchFragment(null,WaichuListFragment_.newInstance(10));
        }
    }

    /**
     * 添加或者显示碎片
     */
    public void switchFragment(Fragment from, Fragment to) {
        // With from null, the container's current fragment is replaced by to; when to is also null
        // the method returns before committing, so nothing changes. With from set, from is hidden
        // rather than removed, so its state survives, and to must be non-null. Calls in this file
        // always pass null for from.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (from == null) {
            if (to == null)
                return;
            transaction.replace(R.id.id_content, to);
            transaction.commit();
        } else {
            // An already added fragment cannot be added a second time, so it is only shown again.
            if (!to.isAdded()) { // 判断该Fragment是否添加过
                transaction.hide(from).add(R.id.id_content, to).commit();
            } else { // 添加过:则隐藏from,显示to
                transaction.hide(from).show(to).commit();
            }
        }
    }


    private void setupTabs() {
        // The order matters: buildPages fills the lists that the adapter's callbacks read.
        buildPages();
        createAdapter();

        viewPager.setAdapter(adapter);
        // With two pages, a limit of 2 keeps both fragments alive while the user swipes between
        // tabs.
        viewPager.setOffscreenPageLimit(pages.size());//预加载全部页面
        tabIndicator.setVisibility(View.VISIBLE);
        // Starts on the first page, which for types 1 to 3 is the management tab.
        tabIndicator.setViewPager(viewPager, 0);
    }

    private void createAdapter() {
        adapter = new PageFragmentAdapter(getFragmentManager()) {
            /**
             * 返回title的名称，可以自定义tab的名字
             */
            @Override
            public CharSequence getPageTitle(int position) {
                return pages.get(position).getName();
            }

            @Override
            public PageModel getPageModel(int position) {
                return pages.get(position);
            }

            /**
             * 返回需要几个fragment
             */
            @Override
            public int getCount() {
                return pages.size();
            }

            /**
             * 拿到每个页面的fragment
             */
            @Override
            public Fragment getItem(int position) {
                // Returns the same instance each time, because the list is built once in
                // buildPages.
                return fragments.get(position);
            }
        };
    }

    /**
     * pages and fragments are parallel lists: index i in one holds the title for the fragment at
     * index i in the other. A type outside 1 to 4 leaves both empty, so the pager has zero tabs.
     */
    private void buildPages() {
        pages = new ArrayList<>();
        fragments = new ArrayList<>();
        if (type == 1) {
            pages.add(new PageModel(0, "请假管理"));
            pages.add(new PageModel(0, "我的请假"));
            fragments.add(QingJiaManagerFragment_.newInstance());
            fragments.add(MyQingJiaFragment_.newInstance());
        } else if (type == 2) {
            pages.add(new PageModel(0, "报修管理"));
            pages.add(new PageModel(0, "我的报修"));
            fragments.add(BaoXiuManagerFragment_.newInstance());
            fragments.add(MyBaoxiuFragment_.newInstance());
        } else if (type == 3) {
            pages.add(new PageModel(0, "用车管理"));
            pages.add(new PageModel(0, "我的用车"));
            fragments.add(YongCheManagerFragment_.newInstance());
            fragments.add(MyYongCheFragment_.newInstance());
        } else if (type == 4) {
            // Unlike types 1 to 3, the personal list comes first here and the list of all requests
            // second.
            pages.add(new PageModel(0, "我的外出"));
            pages.add(new PageModel(0, "所有外出"));
            fragments.add(WaichuListFragment_.newInstance(10));
            fragments.add(WaichuListFragment_.newInstance(11));
        }
    }

    public static class StatusStyles {

        /**
         * Returns label at index 0 and colour at index 1. Codes 2 and 4 both give the approved
         * label and green, and 5 gives the leave-cancelled label. Any other code, for example 7 or
         * -1, falls to the default and looks like code 0, revoked in grey.
         */
        public static String[] getStatusStyle(int status) {
            String status_str;
            String status_color;
            String[] returnArr = new String[2];
            switch (status) {
                case 0:
                    status_str = "已撤销";
                    status_color = "#9B9B9B";
                    break;
                case 1:
                    status_str = "待处理";
                    status_color = "#51AD8F";
                    break;
                case 2:
                    status_str = "已批准";
                    status_color = "#8BD26D";
                    break;
                case 3:
                    status_str = "已驳回";
                    status_color = "#CC403D";
                    break;
                case 4:
                    status_str = "已批准";
                    status_color = "#8BD26D";
                    break;
                case 5:
                    status_str = "已销假";
                    status_color = "#EDA519";
                    break;
                default:
                    status_str = "已撤销";
                    status_color = "#9B9B9B";
            }
            returnArr[0] = status_str;
            returnArr[1] = status_color;
            return returnArr;
        }


        /**
         * Same as getStatusStyle except for code 4, which here gives a conditionally approved
         * label in blue instead of plain approval.
         */
        public static String[] getConditionalStatusStyle(int status) {
            String status_str;
            String status_color;
            String[] returnArr = new String[2];
            switch (status) {
                case 0:
                    status_str = "已撤销";
                    status_color = "#9B9B9B";
                    break;
                case 1:
                    status_str = "待处理";
                    status_color = "#51AD8F";
                    break;
                case 2:
                    status_str = "已批准";
                    status_color = "#8BD26D";
                    break;
                case 3:
                    status_str = "已驳回";
                    status_color = "#CC403D";
                    break;
                case 4:
                    status_str = "有条件批准";
                    status_color = "#86B6ED";
                    break;
                case 5:
                    status_str = "已销假";
                    status_color = "#EDA519";
                    break;
                default:
                    status_str = "已撤销";
                    status_color = "#9B9B9B";
            }
            returnArr[0] = status_str;
            returnArr[1] = status_color;
            return returnArr;
        }
    }

    public static class RepairStatusStyles {
        /**
         * Repair codes differ from the approval sets: 2 means completed and 3 means in progress in
         * orange. Codes 4 and above fall back to revoked grey.
         */
        public static String[] getStatusStyle(int status) {
            String status_str;
            String color;
            String[] statusAndColor = new String[2];
            switch (status) {
                case 0:
                    status_str = "已撤销";
                    color = "#9B9B9B";
                    break;
                case 1:
                    status_str = "待处理";
                    color = "#51AD8F";
                    break;
                case 2:
                    status_str = "已完成";
                    color = "#8BD26D";
                    break;
                case 3:
                    status_str = "处理中";
                    color = "#F69E4A";
                    break;
                default:
                    status_str = "已撤销";
                    color = "#9B9B9B";
            }
            statusAndColor[0] = status_str;
            statusAndColor[1] = color;
            return statusAndColor;
        }
    }


    public static class ApprovalStatusStyles {
        /**
         * Only codes 0 to 3 are recognised, so codes 4 and 5, which the leave styles handle, show
         * as revoked here.
         */
        public static String[] getStatusStyle(int status) {
            String status_str;
            String color;
            String[] statusAndColor = new String[2];
            switch (status) {
                case 0:
                    status_str = "已撤销";
                    color = "#9B9B9B";
                    break;
                case 1:
                    status_str = "待处理";
                    color = "#51AD8F";
                    break;
                case 2:
                    status_str = "已批准";
                    color = "#8BD26D";
                    break;
                case 3:
                    status_str = "已驳回";
                    color = "#CC403D";
                    break;
                default:
                    status_str = "已撤销";
                    color = "#9B9B9B";
            }
            statusAndColor[0] = status_str;
            statusAndColor[1] = color;
            return statusAndColor;
        }
    }


}
