package cn.alvarel.alvarel2bv3.activity;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.service.WebSocketService;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.ButtomLinearLayout;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The index screen after signing in: the school's name on top and the bottom tabs that switch the fragments.
 */
@EActivity(R.layout.activity_index)
public class IndexActivity extends BaseActivity {

    @ViewById(R.id.index_root)
    LinearLayout rootLayout;
    @ViewById(R.id.index_tabs)
    LinearLayout tabsLayout;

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
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /** The fragment of a tab; the tabs' fragments join as their screens come into the build. */
    protected Fragment createTabFragment(int index) {
        return null;
    }

    public void selectTab(int index) {
        if (index == currentTab) {
            return;
        }
        currentTab = index;
        for (int i = 0; i < tabsLayout.getChildCount(); i++) {
            ButtomLinearLayout tab = (ButtomLinearLayout) tabsLayout.getChildAt(i);
            tab.setChecked(i == index, ((android.widget.TextView) tab.getChildAt(0)).getText().toString());
        }
        if (tabFragments[index] == null) {
            tabFragments[index] = createTabFragment(index);
        }
        if (tabFragments[index] != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.index_content, tabFragments[index]).commit();
        }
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

    /** Shows or hides the new-information dot on a tab. */
    public void setTabNewInfo(int index, boolean newInfo) {
        ((ButtomLinearLayout) tabsLayout.getChildAt(index)).setNewInfo(newInfo);
    }

    /** The server or the IM connection refused the login (403): the account has to sign in again. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginRefused(Integer code) {
        if (code == 403 || code == 407) {
            LoginOutActivity_.intent(this).start();
            finish();
        }
    }
}
