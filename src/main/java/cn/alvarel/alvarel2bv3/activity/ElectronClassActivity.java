/*
 * Screen for one class that reads class_id and class_name from the launching intent and fetches
 * the class menu for that class id. It shows each menu entry as a row in a RecyclerView. The first
 * function in an entry sets the row's label and decides whether the row offers a face-entry
 * switch. A second function, when present, adds an extra button. Tapping a row opens a list,
 * gallery or attendance screen picked by function_id. Toggling the switch posts the new status
 * back to the server.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.jiang.com.library.ws_ret;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.ClassCardMenuClassModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.SpacesItemDecoration;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 电子版班级功能页面
 */
@EActivity(R.layout.actitivy_electron_class)
public class ElectronClassActivity extends BaseActivity {

    @ViewById(R.id.rv_list)
    RecyclerView recyclerView;

    /**
     * Created once on the first successful load; later loads only refresh it, because it reads
     * menuModel directly.
     */
    private BaseAdapter adapter;
    /**
     * Replaced on every successful menu load. The adapter's count and rows always reflect the
     * latest value.
     */
    private ClassCardMenuClassModel menuModel;
    /**
     * Both values come from intent extras. classId is sent with both requests and passed on to
     * every screen opened from here.
     */
    private String classId,className;

    @AfterViews
    void initView() {
        className=getIntent().getStringExtra("class_name");
        classId=getIntent().getStringExtra("class_id");
        setCenterTitle(className);
        // The request is started from initView, so it runs each time the views are bound.
        loadClassMenu();
    }

    private void loadClassMenu() {
        // The progress message stays up until onAfter hides it.
        showProgressMessage("请稍后...");
        RequestFactory.createRoutedRequestNoConvert(this, "28/", "school_public/2b_app_classcard_class_menu")
                .with(this)
                .addParams("class_id", classId)
                .addHeader("k12av","1.1")
                .build()
                .execute(new NormalCallBack<BaseModel<ClassCardMenuClassModel>>() {
                    @Override
                    public void onSuccess(BaseModel<ClassCardMenuClassModel> result) {
                        onClassMenuLoaded(result);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        hideLoading();
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        showMessage(recyclerView,ret.getMsg());
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        super.onNoData(ret);
                        showMessage(recyclerView,ret.getMsg());
                    }

                    // Stores the new data before setupAdapter, since the adapter reads menuModel
                    // when it binds rows.
                    private void onClassMenuLoaded(BaseModel<ClassCardMenuClassModel> result) {
                        menuModel=result.getData();
                        setupAdapter();
                    }
                });
    }

    /**
     * status is "1" when the switch is turned on and "0" when it is turned off. The value is sent
     * to the server unchanged and also picks the confirmation message.
     */
    private void setFaceEntryStatus(final String status){
        RequestFactory.createRoutedRequest(this, "28/", "school_public/face_entry_set")
                .with(this)
                .addParams("class_id", classId)
                .addParams("status",status)
                .addHeader("k12av","1.1")
                .build()
                .execute(new NormalCallBack<BaseModel>() {
                    @Override
                    public void onSuccess(BaseModel result) {
                        onStatusSet(result);
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        showMessage(recyclerView,ret.getMsg());
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        super.onNoData(ret);
                        showMessage(recyclerView,ret.getMsg());
                    }

                    private void onStatusSet(BaseModel result) {
                        // The first message is shown only for "1"; any other status gets the
                        // second one.
                        showMessage(recyclerView,status.equals("1")?"已开启":"已关闭");
                    }
                });
    }

    /**
     * Builds the adapter, layout manager, decoration and click listener on the first call only.
     * Re-running that setup would add another spacing decoration on each reload.
     */
    private void setupAdapter() {
        if (adapter == null) {
            adapter = new BaseAdapter() {
                @Override
                protected void bindItem(BaseViewHolder holder, int position) {
                    // Each row is a MenuBean. The first entry of its list drives the label and
                    // switch, and the second entry, if any, drives the extra button.
                    final ClassCardMenuClassModel.MenuBean menu=menuModel.getMenu().get(position);
                    TextView fengCaiBtn=holder.getView(R.id.tv_class_fengcai);
                    TextView nameTv=holder.getView(R.id.tv_name);
                    Switch switchBtn=holder.getView(R.id.switch_btn);

                    // Rows whose list is null or empty bind nothing and leave the holder's views
                    // as they are.
                    if (menu.getList()==null || menu.getList().size()==0)return;
                    nameTv.setText(menu.getList().get(0).getFunction_name());
                    // The extra button shows only for two or more entries. For example, a list of
                    // size 2 makes it visible, and its click reads get(1).
                    fengCaiBtn.setVisibility(menu.getList().size()>1?View.VISIBLE:View.GONE);
                    //人脸开关
                    switchBtn.setVisibility(menu.getList().get(0).getFunction_id()==6?View.VISIBLE:View.GONE);
                    // The listener is cleared before setChecked. Otherwise restoring the state
                    // from data, or from a recycled holder, would fire the old listener and send a
                    // status request.
                    switchBtn.setOnCheckedChangeListener(null);
                    // Checked only when the first function is 6 and its status is 1. Every other
                    // row is unchecked.
                    switchBtn.setChecked(menu.getList().get(0).getFunction_id()==6 && menu.getList().get(0).getStatus()==1);


                    // Rows other than function 6 get the R.drawable.icon_enter end icon; the
                    // function 6 row gets no icon.
                    nameTv.setCompoundDrawablesWithIntrinsicBounds(null,null,menu.getList().get(0).getFunction_id()==6?null:getResources().getDrawable(R.drawable.icon_enter),null);
                    //班级风采
                    fengCaiBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // get(1) is only reached through a visible button, which requires list
                            // size greater than 1.
                            ClassFengCaiActivity_.createIntentBuilder(ElectronClassActivity.this).extra("class_id",classId).extra("power",menu.getList().get(1).getPower()).start();
                        }
                    });
                    //人脸开关监听
                    switchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            setFaceEntryStatus(isChecked?"1":"0");
                        }
                    });
                }

                @Override
                protected int getViewType(int position) {
                    // Every row uses the same layout, so there is a single view type.
                    return R.layout.item_electron_class;
                }

                @Override
                public int getItemCount() {
                    return menuModel.getMenu().size();
                }


            };
            // These settings run only in the creation branch, so the decoration is added once.
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(adapter);
            recyclerView.addItemDecoration(new SpacesItemDecoration(Utils.dpToPx(this, 10.0f), true));
            adapter.setItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Uses the first list entry of the tapped row. function_id 2, 3 and 1 open
                    // GongGaoListActivity_ with publish_type 1, 3 and 2. function_id 4 opens
                    // ClassFengCaiActivity_, and 5 opens AttendanceStatisticsActivity_. Any other
                    // id, such as 6, does nothing.
                    ClassCardMenuClassModel.MenuBean.ListBean menu=menuModel.getMenu().get(position).getList().get(0);
                    switch (menu.getFunction_id()){
                        case 2:
                            GongGaoListActivity_.intent(ElectronClassActivity.this).extra("publish_type",1).extra("class_id",classId).extra("power",menu.getPower()).start();
                            break;
                        case 3:
                            GongGaoListActivity_.intent(ElectronClassActivity.this).extra("publish_type",3).extra("class_id",classId).extra("power",menu.getPower()).start();
                            break;
                        case 1:
                            GongGaoListActivity_.intent(ElectronClassActivity.this).extra("publish_type",2).extra("class_id",classId).extra("power",menu.getPower()).start();
                            break;
                        case 4:
                            ClassFengCaiActivity_.createIntentBuilder(ElectronClassActivity.this).extra("class_id",classId).extra("power",menu.getPower()).start();
                            break;
                        case 5:
                            AttendanceStatisticsActivity_.intent(ElectronClassActivity.this).extra("class_id",classId).extra("power",menu.getPower()).start();
                            break;
                    }

                }
            });
        } else {
            // menuModel has already been replaced, so the existing adapter only needs a refresh.
            adapter.notifyDataSetChanged();
        }

    }
}
