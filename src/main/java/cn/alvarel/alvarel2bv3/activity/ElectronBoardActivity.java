/*
 * Loads a class-card menu from a routed request, then shows up to three publish buttons chosen by
 * the menu's function ids and lists the returned class entries in a RecyclerView whose rows toggle
 * on tap. initView starts loadMenu. On success the callback stores the result in menuModel, which
 * showMenuButtons and initRecyclerView then read, so those two run only after a successful load.
 * If both lists are empty, or the server reports no data, the publish and device sections give way
 * to an empty layout.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.jiang.com.library.ws_ret;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.ElectronBoardAdapter;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.ClassCardMenuModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.widget.SpacesItemDecoration;

import com.chad.library.adapter.base.BaseQuickAdapter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 电子版一级页面
 *
 */

@EActivity(R.layout.actitivy_electron_board)
public class ElectronBoardActivity extends BaseActivity {

    /**
     * Each of the three buttons is set visible only when the menu carries its function id;
     * otherwise it keeps its visibility from the layout.
     */
    @ViewById(R.id.iv_class_btn)
    ImageView classBtn;
    @ViewById(R.id.iv_shcool_btn)
    ImageView schoolBtn;
    @ViewById(R.id.iv_welcome_btn)
    ImageView welcomeBtn;
    @ViewById(R.id.rv_list)
    RecyclerView recyclerView;
    @ViewById(R.id.ll_publish_layout)
    LinearLayout publishLayout;
    @ViewById(R.id.ll_device_layout)
    LinearLayout deviceLayout;
    @ViewById(R.id.ll_empty)
    LinearLayout emptyLayout;


    private ElectronBoardAdapter adapter;
    /**
     * Null until onMenuLoaded assigns it, and showMenuButtons and initRecyclerView dereference it,
     * so they must not be called before that.
     */
    private ClassCardMenuModel menuModel;

    private String publishType="publis_type";

    @AfterViews
    void initView() {
        setCenterTitle("班牌管理");
        loadMenu();
    }

    /**
     * Function id 1 reveals the class button, 2 the school button and 3 the welcome button. Other
     * ids are ignored, and a repeated id just sets VISIBLE again.
     */
    private void showMenuButtons(){
        if (menuModel.getMenu().size()>0){
            for (ClassCardMenuModel.MenuBean menuBean:menuModel.getMenu()){
                switch (menuBean.getFunction_id()){
                    case 1:
                        classBtn.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        schoolBtn.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        welcomeBtn.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }
        }
        // Runs even when the menu list is empty, so classes still appear without any buttons.
        initRecyclerView();
    }

    private void initRecyclerView(){
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is built directly on the model's class list.
        adapter = new ElectronBoardAdapter(menuModel.getClassX());
        recyclerView.setAdapter(adapter);

        SpacesItemDecoration spacesItemDecoration = new SpacesItemDecoration(15);
        recyclerView.addItemDecoration(spacesItemDecoration);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Flips the tapped row's export flag. notifyDataSetChanged then redraws every row
                // so the adapter renders the new state.
                ClassCardMenuModel.ClassBeanX classBeanX= (ClassCardMenuModel.ClassBeanX) adapter.getData().get(position);
                classBeanX.setExport(!classBeanX.isExport());
                adapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * The publish type sent does not match the function id that revealed the button: class sends
     * 2, school sends 1, welcome sends 3. All three pass power 1.
     */
    @Click({R.id.iv_class_btn,R.id.iv_shcool_btn,R.id.iv_welcome_btn})
    void onViewClick(View view){
        switch (view.getId()){
            case R.id.iv_class_btn:
                GongGaoListActivity_.intent(ElectronBoardActivity.this).extra("publish_type",2).extra("power",1).start();
                break;
            case R.id.iv_shcool_btn:
                GongGaoListActivity_.intent(ElectronBoardActivity.this).extra("publish_type",1).extra("power",1).start();
                break;
            case R.id.iv_welcome_btn:
                GongGaoListActivity_.intent(ElectronBoardActivity.this).extra("publish_type",3).extra("power",1).start();
                break;
        }
    }

    private void loadMenu() {
        // The progress message is cleared by hideLoading in onAfter.
        showProgressMessage("请稍后...");
        RequestFactory.createRoutedRequestNoConvert(this, "28/", "school_public/2b_app_classcard_menu")
                .with(this)
                .addHeader("k12av", "1.1")
                .build()
                .execute(new NormalCallBack<BaseModel<ClassCardMenuModel>>() {
                    @Override
                    public void onSuccess(BaseModel<ClassCardMenuModel> result) {
                        onMenuLoaded(result);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        hideLoading();
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        // A failure only shows the message and leaves the layouts as they were.
                        // Unlike onNoData, it does not switch to the empty state.
                        showMessage(recyclerView, ret.getMsg());
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        super.onNoData(ret);
                        showMessage(recyclerView, ret.getMsg());
                        showEmptyState();
                    }

                    private void onMenuLoaded(BaseModel<ClassCardMenuModel> result) {
                        menuModel = result.getData();
                        // The empty state is shown only when both lists are empty. For example,
                        // zero menu entries with three classes still goes to showMenuButtons and
                        // lists three rows.
                        if(menuModel.getMenu().size()==0 && menuModel.getClassX().size()==0){
                            showEmptyState();
                        }else {
                            showMenuButtons();
                        }

                    }
                });
    }

    /**
     * Hides the publish and device sections and shows the empty layout. Nothing here reverses
     * this, so it stays for the life of the screen.
     */
    private void showEmptyState(){
        publishLayout.setVisibility(View.GONE);
        deviceLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);

    }

}
