/*
 * Shows a paged, pull-to-refresh list of student leave entries for one module, and lets the user
 * confirm a pending leave from its row. The list starts from a copy cached in preferences, then a
 * delayed auto-refresh calls loadData, which fetches pages keyed by lastId, filters and parses
 * them into entities, and rebinds through onSelectChanged. Tapping a row opens the class's leave
 * list. The confirm button sends a handle request and updates that entry's status locally. Some
 * EventBus messages start the refresh again; registration runs from onCreate to onDestroy.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.jiang.com.library.OkHttpTask;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.activity.StudentQingJiaListActivity_;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.indicator.PageModel;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.DongTaiIndexModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.StudentQingJiaModel;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.utils.PrefsUtils;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;
import cn.alvarel.alvarel2bv3.widget.RoundBoundTextView;
import cn.alvarel.alvarel2bv3.widget.RoundFillTextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.facebook.drawee.view.SimpleDraweeView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

// 学生请假
@EFragment(R.layout.dongtai_index_layout)
public class StudentQingJiaIndexFragment extends BaseLazyFragment {

  @ViewById(R.id.dongtai_index_refresh)
  MaterialRefreshLayout refreshLayout;
  @ViewById(R.id.dongtai_index_mv)
  MultiStateView multiStateView;
  @ViewById(R.id.dongtai_index_rv)
  RecyclerView recyclerView;

  /**
   * Backing list for the adapter; refreshes replace its contents and load-more appends to it.
   */
  private List<DongTaiIndexModel.DongTaiListEntity> entities;

  private BaseAdapter adapter;

  /**
   * Paging cursor sent as last_id: 0 requests the first page, the server's last_id is stored after
   * each page, and -1 marks that no more data exists.
   */
  private int lastId;

  private PageModel pageModel;

  public static StudentQingJiaIndexFragment_ newInstance(PageModel pageModel) {
    Bundle args = new Bundle();
    args.putSerializable("model", pageModel);
    StudentQingJiaIndexFragment_ fragment = new StudentQingJiaIndexFragment_();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    EventBus.getDefault().register(this);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The arguments come from newInstance, so the fragment must be created through it or
    // getArguments() would be null.
    pageModel = (PageModel) getArguments().getSerializable("model");
    setErrorRetryWithRefresh(refreshLayout, multiStateView);
    setEmptyRetryWithRefresh(refreshLayout, multiStateView);
    ((IconTextView) multiStateView.findViewById(R.id.empty_icon_text)).setText(getString(R.string.icon_dongtai));
    ((TextView) multiStateView.findViewById(R.id.empty_text)).setText("暂无学生请假");
    // The finally block makes entities non-null even when reading the cache returns nothing or
    // throws, though a thrown exception still propagates.
    try {
      entities = (List<DongTaiIndexModel.DongTaiListEntity>) PrefsUtils.getObject(getActivity(), "xuesheng_qingjia_list_v5");
    } finally {
      if (entities == null)
        entities = new ArrayList<>();
    }
    // Starts in the content state so cached rows show while the first refresh is still pending.
    multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
  }

  @Override
  protected void onLazyLoad() {
    // Builds the adapter over the cached entities first, then schedules the network refresh.
    onSelectChanged();
    onFirstHidden();
  }

  /**
   * The first call creates the adapter and attaches it with a vertical layout manager; every later
   * call only notifies it, so data changes must go through entities before calling this.
   */
  private void onSelectChanged() {
    if (adapter == null) {
      adapter = new BaseAdapter() {
        @Override
        public int getItemCount() {
          return entities.size();
        }

        @Override
        protected void bindItem(BaseViewHolder holder, int i) {
          // Only function id 19 gets bound; any other id gets the fallback layout from
          // getItemLayout with no data bound.
          switch (String.valueOf(entities.get(i).getFunction_id())) {
            case "19"://有人请假
              StudentQingJiaIndexFragment.this.bindViewHolder(holder, i);
              break;
          }
        }

        @Override
        protected int getViewType(int position) {
          // The layout resource id doubles as the view type, so each function id gets its own
          // holder layout.
          return getItemLayout(entities.get(position).getFunction_id());
        }

      };
      adapter.setItemClickListener(new OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
          openLeaveList(position);
        }
      });
      recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
      recyclerView.setHasFixedSize(true);
      recyclerView.setAdapter(adapter);
    } else {
      adapter.notifyDataSetChanged();
    }


  }

  /**
   * Fills a leave row from the entry and from its detail model, which handleData parsed as
   * StudentQingJiaModel.ListEntity for function id 19.
   */
  private void bindViewHolder(BaseViewHolder holder, final int position) {
    final DongTaiIndexModel.DongTaiListEntity model = entities.get(position);
    TextView name = (TextView) holder.getView(R.id.item_name);
    SimpleDraweeView icon = (SimpleDraweeView) holder.getView(R.id.item_icon);
    TextView time = (TextView) holder.getView(R.id.item_time);
    RoundBoundTextView state = (RoundBoundTextView) holder.getView(R.id.item_student_qingjia_state);
    name.setText(model.getTeacher_name());
    Utils.loadAvatarWithSize(name.getContext(), model.getTeacher_name(), model.getSex() + "", icon, model.getAvatar(), 14);
    time.setText(Utils.formatRelativeTime(model.getCreate()));
    state.setData(model.getFunction_name(), R.color.circle_point);
    StudentQingJiaModel.ListEntity qingJiaModel = (StudentQingJiaModel.ListEntity) model.getDetailModels();
    RoundFillTextView startIcon = (RoundFillTextView) holder.getView(R.id.item_kaishi_icon);
    TextView start = (TextView) holder.getView(R.id.item_kaishi);
    startIcon.setData("开始", R.color.text_color, Utils.dpToPx(getActivity(), 8.0F));
    // Begin and end times are in seconds and go through formatTime.
    start.setText(formatTime(qingJiaModel.getBegin_time()));

    RoundFillTextView endIcon = (RoundFillTextView) holder.getView(R.id.item_jieshu_icon);
    TextView end = (TextView) holder.getView(R.id.item_jieshu);
    endIcon.setData("结束", R.color.text_color, Utils.dpToPx(getActivity(), 8.0F));
    end.setText(formatTime(qingJiaModel.getEnd_time()));

    TextView reason = (TextView) holder.getView(R.id.item_reason);
    // The reason line is hidden when the remark is null or empty, so rows without one take no
    // space.
    if (TextUtils.isEmpty(qingJiaModel.getRemark())) {
      reason.setVisibility(View.GONE);
    } else {
      reason.setVisibility(View.VISIBLE);
      reason.setText("请假事由：" + qingJiaModel.getRemark());
    }

    TextView grades = (TextView) holder.getView(R.id.item_student_qingjia_buttom_grades);
    RoundFillTextView bottom_state = (RoundFillTextView) holder.getView(R.id.item_qingjia_bottom_state);
    grades.setText("一年级");
    // Status 0 shows a clickable confirm button, status 1 shows a non-clickable confirmed label,
    // and any other status hides the button.
    if (qingJiaModel.getStatus() == 0) {
      bottom_state.setVisibility(View.VISIBLE);
      bottom_state.setQingJiaQueRenData("确认", R.color.qingjia_queren);
      bottom_state.setClickable(true);
      bottom_state.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          handleLeave(position);
        }
      });
    } else if (qingJiaModel.getStatus() == 1) {
      bottom_state.setVisibility(View.VISIBLE);
      bottom_state.setData("已确认", R.color.qingjia_yiqueren);
      bottom_state.setClickable(false);
    } else {
      bottom_state.setVisibility(View.GONE);
    }
  }

  /**
   * Sends the confirmation for the leave at position; success sets the local status to 1 and
   * failure sets it to 0, and both then rebind the list. The waiting dialog shown here is
   * dismissed in onAfter.
   */
  private void handleLeave(final int position) {
    showWaiting();
    RequestFactory.createRoutedRequest(getActivity(), "/mockjsdata/", "student_leave/handle")
        .addHeader("k12av", "1.1")
        .addParams("student_leave_id", ((StudentQingJiaModel.ListEntity) entities.get(position).getDetailModels()).getStudent_leave_id() + "")
        .execute(new NormalCallBack<ws_ret>() {
          @Override
          public void onSuccess(ws_ret data) {
            handleSuccess(data);
          }

          @Override
          public void onAfter() {
            super.onAfter();
            dismissProgress();
          }

          @Override
          public void onFail(ws_ret data) {
            showSnackbar(recyclerView, data.getMsg());
            ((StudentQingJiaModel.ListEntity) entities.get(position).getDetailModels()).setStatus(0);
            onSelectChanged();
          }

          public void handleSuccess(ws_ret ws_ret) {
            showSnackbar(recyclerView, "确认成功");
            ((StudentQingJiaModel.ListEntity) entities.get(position).getDetailModels()).setStatus(1);
            onSelectChanged();
          }
        });
  }

  /**
   * Converts seconds to milliseconds before formatting in the default time zone; for example 86400
   * becomes 86,400,000 ms, one day after the epoch.
   */
  private static String formatTime(long time) {
    return new SimpleDateFormat("yyyy年MM月dd日 HH:mm")
        .format(new Date(time * 1000));
  }

  /**
   * Opens the class's leave list for a function-19 row with type 1 and permission 4. Any
   * exception, such as a failed cast of the detail model, is printed and shown in a snackbar
   * instead of crashing.
   */
  private void openLeaveList(int position) {
    try {
      switch (String.valueOf(entities.get(position).getFunction_id())) {
        case "19":
          StudentQingJiaModel.ListEntity listEntity = (StudentQingJiaModel.ListEntity) entities.get(position).getDetailModels();
          StudentQingJiaListActivity_.intentBuilder(getActivity())
              .extra("type", 1)
              .extra("title", listEntity.getClass_name() + "请假学生")
              .extra("enable", listEntity.getPermission())
              .extra("permission", 4)
              .extra("id", listEntity.getClass_id())
              .start();
          break;
      }
    } catch (Exception e) {
      e.printStackTrace();
      showSnackbar(recyclerView, e.toString());
    }
  }

  /**
   * Maps a function id to a row layout, using -1 as the not-found marker; for example 19 gives
   * item_index_studentqingjia and 7 gives item_xiaonei_index.
   */
  private int getItemLayout(int entity) {
    int layoutRes = -1;
    switch (String.valueOf(entity)) {
      case "19":
        layoutRes = R.layout.item_index_studentqingjia;
        break;
    }
    return layoutRes == -1 ? R.layout.item_xiaonei_index : layoutRes;
  }

  /**
   * Schedules an auto-refresh 500 ms later, which fires onRefresh and so loadData(2), and installs
   * the refresh and load-more listener. Each call replaces the listener and posts another refresh.
   */
  private void onFirstHidden() {
    refreshLayout.postDelayed(new Runnable() {
      @Override
      public void run() {
        refreshLayout.autoRefresh();
      }
    }, 500);
    refreshLayout.setLoadMore(true);
    refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
      @Override
      public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
        // 刷新
        loadData(2);
      }

      @Override
      public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
        loadData(3);
      }
    }
    );
  }

  /**
   * Type 3 means load more and keeps lastId; any other type resets lastId to 0 and replaces the
   * list.
   */
  public void loadData(final int type) {
    if (type != 3) {
      lastId = 0;
    }
    RequestFactory.createRoutedRequestNoConvert(getActivity(), "15/", "pm_new/list_app_v5_1")
        .addHeader("k12av", "1.1")
        .addParams("last_id", String.valueOf(lastId))
        .addParams("module_id", String.valueOf(pageModel.getModele_id()))
        .with(this)
        .build()
        .execute(new NormalCallBack<BaseModel<DongTaiIndexModel>>() {
          @Override
          public void onSuccess(BaseModel<DongTaiIndexModel> data) {
            handleData(data);
          }

          @Override
          public void onAfter() {
            super.onAfter();
            // Only a full refresh with rows is cached, so the cache keeps the last first page and
            // an empty result does not overwrite it.
            if (type != 3 && entities != null && entities.size() > 0) {
              PrefsUtils.putObject(getActivity(), "xuesheng_qingjia_list_v5", entities);
            }
            // Ends whichever indicator this request started: load-more for type 3, pull-to-refresh
            // otherwise.
            if (type == 3) {
              refreshLayout.finishRefreshLoadMore();
            } else {
              refreshLayout.finishRefresh();
            }
            if (lastId != -1)
              refreshLayout.setLoadMore(true);
            else
              refreshLayout.setLoadMore(false);
          }

          @Override
          public void onFail(ws_ret data) {
            // A failed refresh clears the list and shows the error view; a failed load-more keeps
            // the rows and only shows the message.
            if (type != 3) {
              if (entities != null)
                entities.clear();
              if (adapter != null)
                adapter.notifyDataSetChanged();
              multiStateView.setViewState(MultiStateView.ViewState.ERROR);
            } else {
              showSnackbar(recyclerView, data.getMsg());
            }

          }

          public void handleData(BaseModel<DongTaiIndexModel> donthandleData) {
            if (type != 3) {
              entities.clear();
              if (multiStateView.getViewState() != MultiStateView.ViewState.CONTENT)
                multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
            }
            // Drops entries whose detail is empty and steps i back so the next entry is not
            // skipped; for example [A(empty), B] removes A at i=0, i becomes -1, and the loop then
            // checks B at 0.
            for (int i = 0; i < donthandleData.getData().getList().size(); i++) {
              if (TextUtils.isEmpty(donthandleData.getData().getList().get(i).getDetail())) {
                donthandleData.getData().getList().remove(i);
                i--;
              } else {
                if (TextUtils.isEmpty(donthandleData.getData().getList().get(i).getParameter())) {
                  // An empty parameter becomes "{}" so it is always a JSON object string.
                  donthandleData.getData().getList().get(i).setParameter("{}");
                }
                switch (String.valueOf(donthandleData.getData().getList().get(i).getFunction_id())) {
                  case "19"://有人请假
                    // Parses the detail JSON with the shared Gson instance into a ListEntity;
                    // bindViewHolder and the click handlers cast to this type.
                    donthandleData.getData().getList().get(i).setDetailModels(OkHttpTask.getInstance().getmGson().fromJson(donthandleData.getData().getList().get(i).getDetail(), StudentQingJiaModel.ListEntity.class));
                    break;
                }
              }
            }
            entities.addAll(donthandleData.getData().getList());
            // Saves the server's cursor so the next load-more continues after this page.
            lastId = donthandleData.getData().getLast_id();
            onSelectChanged();
          }

          @Override
          public void onNoData(ws_ret data) {
            super.onNoData(data);
            // Marks the end of paging and turns load-more off. A refresh with no data shows the
            // empty view, while load-more keeps the existing rows.
            lastId = -1;
            refreshLayout.setLoadMore(false);
            if (type != 3) {
              if (entities != null)
                entities.clear();
              if (adapter != null)
                adapter.notifyDataSetChanged();
              multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
            } else {
              adapter.notifyDataSetChanged();
            }

          }

        });
  }

  /**
   * Runs on the main thread, so the refresh it starts may touch the views directly.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void receiverEventBus(EventMessage message) {
    int what = message.getCode();
    switch (what) {
      // Each listed code restarts the delayed refresh; other codes are ignored.
      case 101:
      case 106:
      case 105:
      case 100:
      case 112:
      case 111:
      case 110:
        onFirstHidden();
        break;
    }
  }

  @Override
  protected void onLazyResume() {

  }

  @Override
  protected void onLazyPause() {

  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Matches the registration in onCreate so the bus stops delivering to this fragment once it is
    // destroyed.
    EventBus.getDefault().unregister(this);
  }
}
