package cn.alvarel.alvarel2bv3.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.fragment.FeatureFragment;
import cn.alvarel.alvarel2bv3.fragment.FindFragment_;
import cn.alvarel.alvarel2bv3.fragment.ImIndexFragment;
import cn.alvarel.alvarel2bv3.fragment.IndexFragment_;
import cn.alvarel.alvarel2bv3.fragment.ManagerFragment_;
import cn.alvarel.alvarel2bv3.fragment.MessageCenterFragment;
import cn.alvarel.alvarel2bv3.fragment.SchoolFragment;
import cn.alvarel.alvarel2bv3.fragment.SchoolFragment_;
import cn.alvarel.alvarel2bv3.fragment.TeaIndexFragment_;
import cn.alvarel.alvarel2bv3.fragment.TeachManageFragment;
import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.service.GetContactService;
import cn.alvarel.alvarel2bv3.service.WebSocketService;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.ButtomLinearLayout;
import cn.alvarel.alvarel2bv3.widget.IconTextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The index screen after signing in: a title bar and the bottom tabs, each showing one home fragment
 * (首页, 消息, 动态 with the personal drawer, 教学, 功能, 学校, 管理, 组班, 发现). The fragments are kept and
 * hidden or shown as the tabs switch; the tabs whose fragment has a title bar of its own hide this one.
 */
@EActivity(R.layout.activity_index)
public class IndexActivity extends BaseActivity implements SchoolFragment.ListChangeListener {

    @ViewById(R.id.index_root)
    LinearLayout rootLayout;
    @ViewById(R.id.index_tabs)
    LinearLayout tabsLayout;
    @ViewById(R.id.topbar)
    RelativeLayout titleBar;
    @ViewById(R.id.index_top_add)
    IconTextView addIcon;

    private Fragment[] tabFragments;
    private int currentTab = -1;

    @AfterViews
    void initViews() {
        getTitleView().setText(Utils.getRelation(this).getSchool_name());
        tabFragments = new Fragment[tabsLayout.getChildCount()];
        for (int i = 0; i < tabsLayout.getChildCount(); i++) {
            final int index = i;
            tabsLayout.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(index);
                }
            });
        }
        selectTab(0);
        EventBus.getDefault().register(this);
        startService(new Intent(this, GetContactService.class));
        startService(new Intent(this, WebSocketService.class));
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /** The fragment of a tab, in the order of the tabs in activity_index. */
    protected Fragment createTabFragment(int index) {
        switch (index) {
            case 0:
                return new IndexFragment_();
            case 1:
                return ImIndexFragment.newInstance();
            case 2:
                return MessageCenterFragment.newInstance();
            case 3:
                return new TeaIndexFragment_();
            case 4:
                return FeatureFragment.newInstance();
            case 5:
                return new SchoolFragment_();
            case 6:
                return TeachManageFragment.newInstance();
            case 7:
                return new ManagerFragment_();
            default:
                return new FindFragment_();
        }
    }

    /** Whether the tab's fragment shows a title bar of its own (消息, 动态, 功能, 管理). */
    private static boolean hasOwnTitle(int index) {
        return index == 1 || index == 2 || index == 4 || index == 6;
    }

    public void selectTab(int index) {
        if (index == currentTab) {
            return;
        }
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (currentTab >= 0) {
            transaction.hide(tabFragments[currentTab]);
        }
        currentTab = index;
        for (int i = 0; i < tabsLayout.getChildCount(); i++) {
            ButtomLinearLayout tab = (ButtomLinearLayout) tabsLayout.getChildAt(i);
            tab.setChecked(i == index, ((TextView) tab.getChildAt(0)).getText().toString());
        }
        ButtomLinearLayout tab = (ButtomLinearLayout) tabsLayout.getChildAt(index);
        getTitleView().setText(((TextView) tab.getChildAt(1)).getText());
        titleBar.setVisibility(hasOwnTitle(index) ? View.GONE : View.VISIBLE);
        addIcon.setVisibility(View.INVISIBLE);
        addIcon.setOnClickListener(null);
        if (tabFragments[index] == null) {
            tabFragments[index] = createTabFragment(index);
            transaction.add(R.id.index_content, tabFragments[index]);
        } else {
            transaction.show(tabFragments[index]);
        }
        transaction.commit();
    }

    public int getCurrentTab() {
        return currentTab;
    }

    /** Whether the IM socket is connected (else the offline messages are fetched over http). */
    public static boolean isImConnected() {
        return WebSocketService.isConnected();
    }

    public LinearLayout getRootLayout() {
        return rootLayout;
    }

    /** The add button on the right of the title bar, for the tab that has one. */
    public IconTextView getAddIcon() {
        return addIcon;
    }

    /** Shows or hides the new-information dot on a tab. */
    public void setTabNewInfo(int index, boolean newInfo) {
        ((ButtomLinearLayout) tabsLayout.getChildAt(index)).setNewInfo(newInfo);
    }

    /** The school tab loaded its list of affairs. */
    @Override
    public void onListChanged() {
    }

    /** The server or the IM connection refused the login (403): the account has to sign in again. */
    /** The chat's unread messages (event 102) show as the dot on the 消息 tab. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImUnread(EventMessage event) {
        if (event.getCode() == 102 && event.getBundle() != null) {
            setTabNewInfo(1, event.getBundle().getBoolean("is_show"));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginRefused(Integer code) {
        if (code == 403 || code == 407) {
            LoginOutActivity_.intent(this).start();
            finish();
        }
    }
}
