package cn.alvarel.alvarel2bv3.fragment;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.graphics.drawable.ColorDrawable;
import android.jiang.com.library.ws_ret;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.activity.IndexActivity;
import cn.alvarel.alvarel2bv3.activity.JiaXiaoPublishActivity_;
import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.indicator.PageFragmentAdapter;
import cn.alvarel.alvarel2bv3.indicator.PageModel;
import cn.alvarel.alvarel2bv3.indicator.TabPageIndicator;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.IndexModel;
import cn.alvarel.alvarel2bv3.response.JiaXiaoPublishModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;
import cn.alvarel.alvarel2bv3.widget.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * describe: 首页 Fragment
 */

@EFragment(R.layout.fragment_index)
public class IndexFragment
        extends BaseIndexFragment implements View.OnClickListener {
    @ViewById(R.id.indicator)
    TabPageIndicator tabIndicator;
    @ViewById(R.id.viewpager)
    NoScrollViewPager viewPager;
    @ViewById(R.id.index_dongtai_ml)
    MultiStateView stateView;
    TextView schoolNameText;

    private PageFragmentAdapter pagerAdapter;
    private IconTextView addIcon;
    private PopupWindow popupWindow;

    private List<Fragment> fragments = new ArrayList<>();
    private List<PageModel> pageModels = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        stateView.setViewState(MultiStateView.ViewState.LOADING);
        tabIndicator.setVisibility(View.GONE);
        setErrorRetry(stateView);
        setEmptyRetry(stateView);
        onRetry();
    }

    @Override
    protected void onFirstVisible() {
        addIcon = ((IndexActivity) getActivity()).getAddIcon();
        if (schoolNameText == null) {
            schoolNameText = ((IndexActivity)getActivity()).getTitleView();
        }
        schoolNameText.setText(Utils.getRelation(getActivity()).getSchool_name());
        addIcon.setVisibility(View.VISIBLE);
        addIcon.setClickable(true);
        addIcon.setOnClickListener(this);
        addIcon.setText(getString(R.string.icon_add));
    }

    @Override
    public void onRetry() {
        RequestFactory.createRoutedRequestNoConvert(getActivity(), "/mockjsdata/", "pm/type")
                .with(this)
                .addHeader("k12av", "1.1")
                .build()
                .execute(new NormalCallBack<BaseModel<IndexModel>>() {
                    @Override
                    public void onSuccess(BaseModel<IndexModel> model) {
                        handleModel(model);
                    }

                    @Override
                    public void onFail(ws_ret wsRet) {
                        IndexFragment.this.showSnackbar(stateView, wsRet.getMsg());
                        stateView.setViewState(MultiStateView.ViewState.ERROR);
                    }

                    public void handleModel(BaseModel<IndexModel> model) {
                        stateView.setViewState(MultiStateView.ViewState.CONTENT);
                        setupPages(model.getData());
                    }
                });
    }

    private void setupPages(IndexModel model) {
        buildPages(model);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(pageModels.size());
        tabIndicator.setVisibility(View.VISIBLE);
        tabIndicator.setViewPager(viewPager, 0);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void buildPages(IndexModel model) {
        pageModels.add(new PageModel(0, "全部"));

        for (int i = 0; i < model.getList().size(); i++) {
            pageModels.add(new PageModel(model.getList().get(i).getModule_id(), model.getList().get(i).getModule_name()));
        }
        for (int i = 0; i < pageModels.size(); i++) {
            if(pageModels.get(i).getModele_id() == 21){
                pageModels.remove(i);
                i -= 1;
            }
        }
        for (int i = 0; i < pageModels.size(); i++) {
            if(pageModels.get(i).getModele_id() == 17){
                pageModels.remove(i);
                i -= 1;
            }
        }

        for (int i = 0; i < pageModels.size(); i++) {
            if (pageModels.get(i).getModele_id() == 4) {
                fragments.add(JiaXiaoIndexFragment_.newInstance());
            } else if (pageModels.get(i).getModele_id() == 6) {
                fragments.add(XiaoNeiIndexFragment_.newInstance());
            } else if (pageModels.get(i).getModele_id() == 0) {
                fragments.add(DongTaiIndexFragment_.newInstance(pageModels.get(i)));
            } else if (pageModels.get(i).getModele_id() == 2) {
                fragments.add(HuoDongIndexFragment_.newInstance(pageModels.get(i)));
            } else if (pageModels.get(i).getModele_id() == 14) {
                fragments.add(LianxiIndexFragment_.newInstance(pageModels.get(i)));
            } else if (pageModels.get(i).getModele_id() == 1) {
                fragments.add(KaoShiIndexFragment_.newInstance(pageModels.get(i)));
            } else if (pageModels.get(i).getModele_id() == 22) {
                fragments.add(StudentQingJiaIndexFragment.newInstance(pageModels.get(i)));
            } else {
                fragments.add(VpSimpleFragment_.newInstance("无"));
            }
        }

        pagerAdapter = new PageFragmentAdapter(getChildFragmentManager()) {
            @Override
            public CharSequence getPageTitle(int position) {
                return pageModels.get(position).getName();
            }

            @Override
            public PageModel getPageModel(int position) {
                return pageModels.get(position);
            }

            @Override
            public int getCount() {
                return pageModels.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }
        };
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.index_top_add: {
                showPopupMenu(v);
            }
            break;
            case R.id.pop_one: {
                JiaXiaoPublishActivity_.intent(IndexFragment.this).extra("entity", new JiaXiaoPublishModel()).start();
                popupWindow.dismiss();
            }
            break;
            case R.id.pop_two: {
                JiaXiaoPublishActivity_
                        .intent(IndexFragment.this)
                        .extra("entity", new JiaXiaoPublishModel())
                        .extra("type", 1)
                        .start();
                popupWindow.dismiss();
            }
            break;
        }
    }

    private void showPopupMenu(View view) {
        if (popupWindow == null) {
            View popView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_normal, null);
            LinearLayout oneLin = (LinearLayout) popView.findViewById(R.id.pop_one);
            LinearLayout twoLin = (LinearLayout) popView.findViewById(R.id.pop_two);
            popupWindow = new PopupWindow(popView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, false);
            popupWindow.setFocusable(true);
            popupWindow.setTouchable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
            IconTextView oneIcon = (IconTextView) popView.findViewById(R.id.pop_one_icon);
            TextView oneLab = (TextView) popView.findViewById(R.id.pop_one_lab);
            oneLab.setText("发布家校公告");
            oneLab.setTextSize(13);
            oneIcon.setText(getString(R.string.icon_no_jiaxiaogonggao));
            IconTextView twoIcon = (IconTextView) popView.findViewById(R.id.pop_two_icon);
            TextView twoLab = (TextView) popView.findViewById(R.id.pop_two_label);
            twoLab.setText("发布校内通知");
            twoLab.setTextSize(13);
            twoIcon.setText(getString(R.string.icon_publish_xiaonei));
            oneLin.setClickable(true);
            twoLin.setClickable(true);
            oneLin.setOnClickListener(this);
            twoLin.setOnClickListener(this);
        }
        popupWindow.showAsDropDown(view);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventMessage eventMessage) {
        if (eventMessage.getCode() == 107) {
            int unreadCount = eventMessage.getBundle().getInt("count");
            if (pageModels != null && pageModels.size() > 0) {
                for (int i = 0; i < pageModels.size(); i++) {
                    if (pageModels.get(i).getModele_id() == 6) {
                        pageModels.get(i).setCount(unreadCount);
                        if (pagerAdapter != null && tabIndicator != null) {
                            pagerAdapter.notifyDataSetChanged();
                            tabIndicator.notifyDataSetChanged();
                            return;
                        }
                    }
                }
            }
        } else if (eventMessage.getCode() == 100003 && !isVisible()) {
            updateUnreadBadge(eventMessage.getBundle().getInt("count"));
        }
    }

    private void updateUnreadBadge(int unreadCount) {
        ((IndexActivity) getActivity()).setTabNewInfo(0, unreadCount > 0);
    }
}
