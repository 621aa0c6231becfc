/*
 * Shows a paginated list of homework items for one class and course, and lets the user open an
 * item's details, delete it, or start a photo-entry flow for it. A pull-to-refresh layout drives
 * loadWorks, which fills workList and keeps the lastId paging cursor, and refreshList renders that
 * list. Tapping an item's image opens a bottom popup. From there, deleting calls deleteWork and
 * then reloads; the other action chains loadStudents, takePhoto and onActivityResult, which pass
 * their state through fields to PicturePixActivity_. An EventBus subscription registered in init
 * and removed in onDestroy can also force a reload.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.StudentNameModel;
import cn.alvarel.alvarel2bv3.response.WorkListModel;
import cn.alvarel.alvarel2bv3.utils.ListHolder;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Fields from selectedTime to workId, plus studentName and photoPath, carry state between the
 * asynchronous steps of the photo-entry flow. They are only valid after the popup action for a
 * given item has run.
 */
@EActivity(R.layout.activity_work_list)
public class WorkListActivity extends BaseActivity {
    @ViewById(R.id.zuoye_list_multistateview)
    MultiStateView multiStateView;
    @ViewById(R.id.zuoye_list_recycle)
    RecyclerView recyclerView;
    @ViewById(R.id.zuoye_list_refresh)
    MaterialRefreshLayout refreshLayout;
    /**
     * Backing list for workAdapter; it is cleared on a full refresh and appended to on load-more,
     * and adapters read it by position at bind and click time.
     */
    private List<WorkListModel.ListEntity> workList = new ArrayList<>();
    private BaseAdapter workAdapter;
    private PopupWindow popupWindow;
    private String courseId;
    private String title;
    private StudentNameModel studentName;
    private String classId;
    /**
     * Paging cursor sent as last_id: "0" requests the first page, and after each response it holds
     * the server's next last_id, with "-1" treated as no further pages.
     */
    private String lastId;
    private String selectedTime;
    private String selectedContent;
    private BaseAdapter detailAdapter;
    private String workId;
    /**
     * Re-inflated on every image tap; showPopup looks up its child views, so it must be set before
     * showPopup is called.
     */
    private View popupView;


    /**
     * Runs once the views are bound, so the intent extras and refresh layout are ready here; the
     * EventBus registration is undone in onDestroy.
     */
    @AfterViews
    void init() {
        EventBus.getDefault().register(this);
        classId = getIntent().getStringExtra("class_id");
        courseId = getIntent().getStringExtra("course_id");
        title = getIntent().getStringExtra("title");
        setCenterTitle(title);
        setupRefresh();
    }

    /**
     * Called again after a delete, from the empty-state tap and on the 2003 event. Each call
     * replaces the refresh listener and schedules another automatic refresh, so it doubles as a
     * full reload.
     */
    public void setupRefresh() {
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout refreshLayout) {
                // A pull-down always restarts from the first page, so the cursor is reset before
                // requesting.
                lastId = "0";
                loadWorks(2);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout refreshLayout) {
                loadWorks(3);
            }
        });
        // Delays the automatic refresh by 500 ms so the first page loads without the user pulling
        // down; the delay is posted on the layout itself.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 500);
        refreshLayout.setLoadMore(true);
    }

    /**
     * Switches to the empty state and makes the whole empty area a retry button that shows the
     * loading state and reloads from the first page.
     */
    private void showEmpty(String errorMsg) {
        multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
        LinearLayout emptyRoot = (LinearLayout) multiStateView.findViewById(R.id.empty_root_layout);
        TextView view = (TextView) multiStateView.findViewById(R.id.empty_text);
        view.setText(errorMsg);
        emptyRoot.setClickable(true);
        emptyRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                multiStateView.setViewState(MultiStateView.ViewState.LOADING);
                setupRefresh();
            }
        });
    }

    /**
     * loadType 2 means a full refresh that replaces workList, and 3 means load-more that appends;
     * the choice also decides which refresh indicator onAfter stops.
     */
    public void loadWorks(final int loadType) {
        RequestFactory.createRoutedRequestNoConvert(this,
                "28/",
                "homework/list")
                .addHeader("k12av", "1.1")
                .addParams("class_id", classId)
                .addParams("course_id", courseId)
                .addParams("last_id", lastId)
                .build()
                .execute(new NormalCallBack<BaseModel<WorkListModel>>() {

                    @Override
                    public void onSuccess(BaseModel<WorkListModel> data) {
                        handleList((BaseModel) data);
                    }

                    @Override
                    public void onAfter() {
                        // Stops whichever indicator this request started, then sets load-more from
                        // the cursor that handleList left. For example, a response with last_id -1
                        // turns load-more off, while 15 keeps it on and the next load-more sends
                        // last_id=15.
                        if (loadType == 3) {

                            refreshLayout.finishRefreshLoadMore();
                        } else {

                            refreshLayout.finishRefresh();
                            refreshLayout.setLoadMore(true);
                        }
                        if ("-1".equals(lastId)) {
                            refreshLayout.setLoadMore(false);
                        } else {
                            refreshLayout.setLoadMore(true);
                        }
                    }

                    @Override
                    public void onFail(ws_ret result) {
                        multiStateView.setViewState(MultiStateView.ViewState.ERROR);
                    }

                    // On a full refresh the old items are dropped and any empty or error state is
                    // replaced by the content view before the new page is appended.
                    public void handleList(BaseModel<WorkListModel> model) {
                        if (loadType == 2) {
                            if (!workList.isEmpty()) {
                                workList.clear();
                            }
                            if (multiStateView.getViewState() != MultiStateView.ViewState.CONTENT) {
                                multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                            }
                        }
                        if (model != null)
                            workList.addAll(model.getData().getList());
                        // Stores the server's cursor for the next load-more request.
                        lastId = String.valueOf(model.getData().getPagenation().getLast_id());
                        refreshList();
                    }

                    @Override
                    public void onNoData(ws_ret result) {
                        showEmpty("暂无数据,点击重新加载");
                    }
                });
    }

    /**
     * Wires the popup for one list entry. deleteFlag receives the entry's edit value and controls
     * luruLayout; entryFlag receives its show_del value and controls deleteLayout.
     */
    private void showPopup(final int position, final int id, int deleteFlag, int entryFlag) {
        LinearLayout luruLayout = (LinearLayout) popupView.findViewById(R.id.pop_work_luru);
        LinearLayout deleteLayout = (LinearLayout) popupView.findViewById(R.id.pop_work_shanchu);
        TextView cancelView = (TextView) popupView.findViewById(R.id.pop_work_quxiao);

        // In effect luruLayout is visible only when deleteFlag is 1 and the entry's mode is 0;
        // every other combination hides it.
        if (deleteFlag == 1) {
            if (workList.get(position).getMode() != 0) {
                luruLayout.setVisibility(View.GONE);
            } else {
                if (workList.get(position).getMode() == 0) {
                    luruLayout.setVisibility(View.VISIBLE);
                } else if (workList.get(position).getMode() == 1 && workList.get(position).getScore_details().size() == 0) {
                    luruLayout.setVisibility(View.VISIBLE);
                } else if (workList.get(position).getMode() == 2 && workList.get(position).getScore_details().size() == 0) {
                    luruLayout.setVisibility(View.VISIBLE);
                } else {
                    luruLayout.setVisibility(View.GONE);
                }
            }
        } else if (deleteFlag != 1) {
            luruLayout.setVisibility(View.GONE);
        }


        // Only show_del equal to 1 shows the delete action.
        if (entryFlag == 1) {
            deleteLayout.setVisibility(View.VISIBLE);
        } else {
            deleteLayout.setVisibility(View.GONE);
        }

        // Saves the entry's title, content and id for onActivityResult, then fetches the class's
        // students; the camera opens only after that request succeeds.
        luruLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selectedTime = workList.get(position).getTitle();
                selectedContent = workList.get(position).getContent();
                workId = String.valueOf(id);
                // Dismissing also runs the dismiss listener set at the image tap, which restores
                // the window alpha to 1.
                popupWindow.dismiss();
                showWaiting();
                loadStudents(String.valueOf(id), classId);
            }
        });
        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                showWaiting();
                deleteWork(id);
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Loads the student list for one homework id and class. It must succeed before the camera
     * opens, because onActivityResult reads studentName.
     */
    private void loadStudents(String id, String groupClassId) {
        RequestFactory.createRoutedRequestNoConvert(this,
                "/mockjsdata/",
                "homework/student_list")
                .addHeader("k12av", "1.1")
                .addParams("id", id)
                .addParams("class_id", groupClassId)
                .build()
                .execute(new NormalCallBack<BaseModel<StudentNameModel>>() {

                    @Override
                    public void onSuccess(BaseModel<StudentNameModel> data) {
                        handleStudents((BaseModel) data);
                    }

                    @Override
                    public void onAfter() {
                    }

                    @Override
                    public void onFail(ws_ret result) {
                        // On failure only the progress indicator from showWaiting is removed, so
                        // the camera is not opened.
                        dismissProgress();
                    }

                    // Keeps the students for the next screen, clears the waiting indicator and
                    // opens the camera.
                    public void handleStudents(BaseModel<StudentNameModel> model) {
                        studentName = model.getData();
                        dismissProgress();
                        takePhoto();
                    }
                });
    }

    /**
     * photoPath is set in takePhoto and read in onActivityResult, so it must survive until the
     * camera returns.
     */
    private String storageDir;
    private String photoPath;
    /**
     * Request code used to match the camera result in onActivityResult.
     */
    private static int cameraRequestCode = 2;

    /**
     * Builds a file path on external storage and asks a camera app to write the image there.
     */
    private void takePhoto() {
        storageDir = Environment.getExternalStorageDirectory().getPath();
        // For example, a storage path of /sdcard and a time of 1000 give /sdcard/1000png.
        photoPath = storageDir + "/" + System.currentTimeMillis() + "png";
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        File f = new File(photoPath);
        // On API levels above 23 the file is shared through a FileProvider whose authority is the
        // package name plus ".fileprovider"; older levels pass a file Uri directly.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            Uri contentUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".fileprovider", f);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
        }
        startActivityForResult(intent, cameraRequestCode);
    }

    /**
     * Only a successful result for the camera request continues the flow. It records the new photo
     * path in the shared ListHolder.secondList and opens PicturePixActivity_ with the saved item
     * fields; total is the number of students loaded.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == cameraRequestCode && resultCode == Activity.RESULT_OK) {
            ListHolder.secondList.add(photoPath);
            PicturePixActivity_.intent(this)
                    .extra("StudentName", studentName)
                    .extra("time", selectedTime)
                    .extra("content", selectedContent)
                    .extra("title", title)
                    .extra("total", studentName.getList().size())
                    .extra("id", workId)
                    .extra("class_id", classId)
                    .start();
        }
    }

    /**
     * Deletes a homework by id. Success shows a snackbar and reloads the list from the first page,
     * and failure shows the server's message in a dialog.
     */
    private void deleteWork(int id) {
        RequestFactory.createRoutedRequest(
                this,
                "/mockjsdata/",
                "homework/del")
                .addHeader("k12av", "1.1")
                .addParams("id", String.valueOf(id))
                .build()
                .execute(new NormalCallBack<ws_ret>() {
                    @Override
                    public void onSuccess(ws_ret data) {
                        handleDeleteResult(data);
                    }

                    // Clears the progress indicator from showWaiting whichever way the request
                    // ends.
                    @Override
                    public void onAfter() {
                        dismissProgress();
                    }

                    @Override
                    public void onFail(ws_ret result) {
                        new AlertDialog.Builder(WorkListActivity.this)
                                .setMessage(result.getMsg())
                                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }

                    // setupRefresh reloads from the first page, so the deleted item drops out of
                    // workList.
                    public void handleDeleteResult(ws_ret result) {
                        showSnackbar(recyclerView, "删除成功");
                        setupRefresh();
                    }
                });
    }


    /**
     * Creates the adapter and layout manager on the first call only; later calls just notify the
     * existing adapter that workList changed.
     */
    private void refreshList() {

        if (workAdapter == null) {
            workAdapter = new BaseAdapter() {
                @Override
                protected void bindItem(BaseViewHolder holder, final int position) {
                    final TextView titleView = (TextView) holder.getView(R.id.work_item_title);
                    ImageView imageView = (ImageView) holder.getView(R.id.work_item_img);
                    TextView weiluView = (TextView) holder.getView(R.id.work_item_weilu);
                    RecyclerView detailRecycler = ((RecyclerView) holder.getView(R.id.work_item_recycle));
                    titleView.setText(workList.get(position).getTitle());
                    // The image that opens the action popup is shown only for entries whose edit
                    // value is 1.
                    if (workList.get(position).getEdit() != 1) {
                        imageView.setVisibility(View.GONE);
                    } else {
                        imageView.setVisibility(View.VISIBLE);
                    }
                    // Both the title and the weilu text open the same entry's detail screen.
                    titleView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openWorkDetail(workList.get(position));
                        }
                    });
                    weiluView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openWorkDetail(workList.get(position));
                        }
                    });
                    // Mode decides the summary row: mode 0 always shows the weilu text, modes 1
                    // and 2 show a grid when their details list is non-empty and the weilu text
                    // otherwise, and any other mode shows neither.
                    switch (workList.get(position).getMode()) {
                        case 0:
                            weiluView.setVisibility(View.VISIBLE);
                            detailRecycler.setVisibility(View.GONE);
                            break;
                        // A null or empty score_details list falls back to the weilu text.
                        case 1:
                            if (workList.get(position).getScore_details() == null || workList.get(position).getScore_details().size() == 0) {
                                weiluView.setVisibility(View.VISIBLE);
                                detailRecycler.setVisibility(View.GONE);
                            } else {
                                weiluView.setVisibility(View.GONE);
                                detailRecycler.setVisibility(View.VISIBLE);
                                setupDetailList(detailRecycler, 1, workList.get(position));
                            }
                            break;
                        // Visibility is set again in both branches below, so the result depends
                        // only on whether line_details is empty.
                        case 2:
                            detailRecycler.setVisibility(View.VISIBLE);
                            if (workList.get(position).getLine_details() == null || workList.get(position).getLine_details().size() == 0) {
                                weiluView.setVisibility(View.VISIBLE);
                                detailRecycler.setVisibility(View.GONE);
                            } else {
                                weiluView.setVisibility(View.GONE);
                                detailRecycler.setVisibility(View.VISIBLE);
                                setupDetailList(detailRecycler, 2, workList.get(position));
                            }
                            break;
                        default:
                            weiluView.setVisibility(View.GONE);
                            detailRecycler.setVisibility(View.GONE);
                            break;
                    }


                    // Each tap inflates a new popup view and window, so showPopup binds listeners
                    // to fresh views.
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popupView = LayoutInflater.from(WorkListActivity.this).
                                    inflate(R.layout.popup_worklist, null);
                            popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                            popupWindow.setFocusable(true);
                            popupWindow.setAnimationStyle(R.style.MaterialDialogSheetAnimation);
                            popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(WorkListActivity.this, R.color.transparent));
                            popupWindow.setOutsideTouchable(true);
                            //设置背景透明度
                            WindowManager.LayoutParams params = getWindow().getAttributes();
                            // Dims the activity window while the popup is open.
                            params.alpha = 0.85f;
                            getWindow().setAttributes(params);
                            // Restores full opacity whenever the popup closes, whether by an
                            // action, cancel or an outside touch.
                            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    WindowManager.LayoutParams params = getWindow().getAttributes();
                                    params.alpha = 1f;
                                    getWindow().setAttributes(params);
                                }
                            });
                            popupWindow.showAtLocation(recyclerView, Gravity.BOTTOM, 01, 0);
                            // The edit value is passed as deleteFlag and show_del as entryFlag.
                            showPopup(position, workList.get(position).getId(), workList.get(position).getEdit(), workList.get(position).getShow_del());
                        }
                    });

                }

                @Override
                public int getItemCount() {
                    return workList.size();
                }

                @Override
                protected int getViewType(int position) {
                    return R.layout.item_work_list;
                }
            };
            // A vertical linear list; fixed size tells the RecyclerView that item changes do not
            // resize it.
            recyclerView.setLayoutManager(new LinearLayoutManager(this, OrientationHelper.VERTICAL, false));
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(workAdapter);
        } else {
            workAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the summary grid inside one list row. Type 1 shows score_details in 3 columns with
     * each line's text and count, and type 2 shows line_details in 4 columns with a
     * letter-coloured background.
     */
    private void setupDetailList(RecyclerView recyclerView, final int type, final WorkListModel.ListEntity entity) {
        // The field is overwritten on every bind, so it only ever refers to the most recently
        // built grid adapter.
        detailAdapter = new BaseAdapter() {
            @Override
            protected void bindItem(BaseViewHolder holder, final int position) {
                TextView lineText = (TextView) holder.getView(R.id.item_work_fenshu);
                TextView numText = (TextView) holder.getView(R.id.item_work_fenshunum);
                if (type == 1) {
                    lineText.setText(entity.getScore_details().get(position).getLine());
                    lineText.setTextColor(ContextCompat.getColor(WorkListActivity.this, R.color.text_color));
                    numText.setText(entity.getScore_details().get(position).getNum() + "人");
                } else {
                    lineText.setText(entity.getLine_details().get(position).getLine());
                    lineText.setTextColor(ContextCompat.getColor(WorkListActivity.this, R.color.white));
                    // Only the letters A to D get a coloured background; other values keep the
                    // default background.
                    switch (entity.getLine_details().get(position).getLine()) {
                        case "A":
                            lineText.setBackgroundResource(R.drawable.work_fendang_a);
                            break;
                        case "B":
                            lineText.setBackgroundResource(R.drawable.work_fendang_b);
                            break;
                        case "C":
                            lineText.setBackgroundResource(R.drawable.work_fendang_c);
                            break;
                        case "D":
                            lineText.setBackgroundResource(R.drawable.work_fendang_d);
                            break;
                        default:
                            break;
                    }

                    numText.setText(entity.getLine_details().get(position).getNum() + "人");
                }
            }

            // The item count follows the same type switch as bindItem, so both read the same list.
            @Override
            public int getItemCount() {
                if (type == 1) {
                    return entity.getScore_details().size();
                } else {
                    return entity.getLine_details().size();
                }
            }

            @Override
            protected int getViewType(int position) {
                return R.layout.item_work_fenshu;
            }
        };
        // Three columns for score details, four for line details.
        recyclerView.setLayoutManager(new GridLayoutManager(this, type == 1 ? 3 : 4));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(detailAdapter);
        // Tapping any cell opens the detail screen of the whole entry, not of that cell.
        detailAdapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                openWorkDetail(entity);
            }
        });
    }

    /**
     * Opens the detail screen with the entry id as a string, the list title, the entry mode and a
     * type of 0.
     */
    public void openWorkDetail(WorkListModel.ListEntity entity) {
        WorkDetailActivity_.createBuilder(this).extra("id", "" + entity.getId())
                .extra("title", title)
                .extra("mode", entity.getMode())
                .extra("type", 0)
                .start();
    }

    /**
     * Delivered on the main thread, so setupRefresh can touch views; only code 2003 triggers a
     * reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventMessage message) {
        if (message.getCode() == 2003) {
            setupRefresh();
        }
    }

    /**
     * Unregisters before the activity is torn down so EventBus no longer delivers events to it.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
