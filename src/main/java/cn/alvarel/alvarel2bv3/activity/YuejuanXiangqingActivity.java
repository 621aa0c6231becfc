/*
 * Shows how far the marking of one exam paper has got. The paper id, name and copy count arrive as
 * intent extras, and a routed request fetches the paper's subjects. A vertical RecyclerView then
 * lists a header row followed by one row per subject. Each subject row holds a nested RecyclerView
 * whose rows depend on the subject's type and mode, showing question numbers, a completion
 * percentage and a flow of marking teachers. Both adapters read the shared subjects, examPaperName
 * and paperCount fields, and initSubjectList is only called from onDataLoaded, after subjects has
 * been filled, while the MultiStateView follows the request callbacks between content, error and
 * empty.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.flowlayout.FlowLayout;
import cn.alvarel.alvarel2bv3.flowlayout.TagAdapter;
import cn.alvarel.alvarel2bv3.flowlayout.TagFlowLayout;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.YuejuanXiangqingModel;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_yuejuan_xiangqing)
public class YuejuanXiangqingActivity extends BaseActivity {

    /**
     * Outer list, with row 0 as the paper header and row i showing subjects.get(i - 1).
     */
    @ViewById(R.id.yuejuan_xiangqing_rv)
    RecyclerView recyclerView;
    /**
     * Built anew by each initSubjectList call.
     */
    private BaseAdapter adapter;
    private String examPaperName;
    private String examPaperId;
    private String paperCount;
    /**
     * Starts as an empty instance and is replaced by the response data on each successful load.
     */
    private YuejuanXiangqingModel model = new YuejuanXiangqingModel();
    /**
     * Backing list for the outer adapter; index i is drawn at outer row i + 1, and each
     * setupItemList call reads its subject by the same index.
     */
    private List<YuejuanXiangqingModel.SubjectEntity> subjects = new ArrayList<>();
    @ViewById(R.id.yuejuan_xiangqing_msv)
    MultiStateView stateView;
    private List<Integer> ids = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //试卷id
        examPaperId = getIntent().getExtras().getString("exam_paper_id");
        //试卷名称
        examPaperName = getIntent().getExtras().getString("exam_paper_name");
        //共几份试卷
        paperCount = getIntent().getExtras().getString("count");
    }

    @AfterViews
    void setupViews() {
        setCenterTitle("阅卷详情");
        setRightIcon(getString(R.string.icon_ppp));
        // INVISIBLE rather than GONE, so the icon still takes its space in the title bar.
        getRightIcon().setVisibility(View.INVISIBLE);
        setErrorRetry(stateView);
        setEmptyRetry(stateView);
        ((IconTextView) stateView.findViewById(R.id.empty_icon_text)).setText(R.string.icon_menu_yuejuan);
        ((TextView) stateView.findViewById(R.id.empty_text)).setText("暂无阅卷详情");
        // Starts in the content state; the request callbacks below move it to error or empty.
        stateView.setViewState(MultiStateView.ViewState.CONTENT);
        // The first load goes through the same path that a retry uses.
        onRetry();
    }

    @Override
    public void onRetry() {
        // Paired with hideLoading in onAfter.
        showLoading();
        // Posts to the route endpoint with the route name marking_new/question_detail, an extra
        // header and the paper id, and NormalCallBack parses the body as
        // BaseModel<YuejuanXiangqingModel>.
        RequestFactory.createRoutedRequestNoConvert(this, "http://api.school.example/api/route", "marking_new/question_detail")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("exam_paper_id", examPaperId)
                .build()
                .execute(new NormalCallBack<BaseModel<YuejuanXiangqingModel>>() {
                    @Override
                    public void onSuccess(BaseModel<YuejuanXiangqingModel> response) {
                        onDataLoaded(response);
                    }

                    @Override
                    public void onFail(ws_ret error) {
                        // A failed request shows the error view and leaves any list already built
                        // in place.
                        stateView.setViewState(MultiStateView.ViewState.ERROR);
                    }

                    // Sets the content state first, then overrides it with the empty state when
                    // the response has no data object.
                    public void onDataLoaded(BaseModel<YuejuanXiangqingModel> response) {
                        stateView.setViewState(MultiStateView.ViewState.CONTENT);
                        if (response.getData() != null) {
                            model = response.getData();
                            // addAll appends, so every successful call on the same instance adds
                            // the new subjects after those already in the list; model.getSubject()
                            // must not be null here.
                            subjects.addAll(model.getSubject());
                            // Builds the outer adapter only now, because its bindItem indexes into
                            // subjects.
                            initSubjectList();
                        } else {
                            stateView.setViewState(MultiStateView.ViewState.EMPTY);
                        }

                    }

                    @Override
                    public void onNoData(ws_ret error) {
                        // The server reported no data, which is shown the same way as a response
                        // whose data field is null.
                        stateView.setViewState(MultiStateView.ViewState.EMPTY);
                    }

                    @Override
                    public void onAfter() {
                        // Runs after success, failure or no-data, so the loading indicator started
                        // in onRetry is always taken down.
                        hideLoading();
                    }
                });
    }

    private void initSubjectList() {
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // Lets the manager measure the list to its content, which matters for the nested lists
        // placed inside outer rows.
        manager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(manager);
        recyclerView.setHasFixedSize(true);
        adapter = new BaseAdapter() {

            @Override
            protected void bindItem(BaseViewHolder viewHolder, final int position) {
                if (position == 0) {
                    TextView t1 = viewHolder.findView(R.id.item_yuejuanxiangqing_toptitle);
                    TextView t2 = viewHolder.findView(R.id.item_yuejuanxiangqing_topnum);
                    t1.setText(examPaperName);
                    // paperCount is shown exactly as received, so a null extra appears as the text
                    // null.
                    t2.setText("共" + paperCount + "份试卷");
                } else {
                    TextView textView = viewHolder.findView(R.id.item_yuejuanxiangqing_bo_title);
                    TextView textView1 = viewHolder.findView(R.id.item_yuejuanxiangqing_bo_sum);
                    TextView textView2 = viewHolder.findView(R.id.item_yuejuanxiangqing_bo_tixing);
                    RecyclerView recyclerView = viewHolder.findView(R.id.item_yuejuanxiangqing_bo_recycle);
                    textView.setText(subjects.get(position - 1).getName());
                    textView1.setText("共" + String.valueOf(subjects.get(position - 1).getCount()) + "题");

                    // is_addition equal to 1 shows the tixing label; any other value hides it, so
                    // a recycled row does not keep a previous row's visibility.
                    if (subjects.get(position - 1).getIs_addition() == 1) {
                        textView2.setVisibility(View.VISIBLE);
                    } else {
                        textView2.setVisibility(View.GONE);
                    }
                    //item列表
                    setupItemList(recyclerView, subjects.get(position - 1).getType(), position - 1);
                }
            }

            @Override
            protected int getViewType(int position) {
                if (position == 0) {
                    return R.layout.item_yuejuan_xiangqing_top;
                } else {
                    return R.layout.item_yuejuan_xiangqing_bottom;
                }
            }

            @Override
            public int getItemCount() {
                // One extra row for the header, so an empty subject list still shows the paper
                // name and count.
                return subjects.size() + 1;
            }
        };
        recyclerView.setAdapter(adapter);
    }

    /**
     * type is the subject's type and ordinal its index in subjects; the nested adapter below
     * captures both plus the lists read here.
     */
    private void setupItemList(RecyclerView recyclerView, final int type, final int ordinal) {
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        manager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(manager);
        recyclerView.setHasFixedSize(true);
        final List<YuejuanXiangqingModel.SubjectEntity.ItemEntityXX> items = subjects.get(ordinal).getItem();
        // items and items2 both come from getItem() of the same subject; items2 is the list the
        // type-4 filter below removes from.
        final List<YuejuanXiangqingModel.SubjectEntity.ItemEntityXX> items2 = subjects.get(ordinal).getItem();
        // The question group is read for every subject type, so getQuestion_group() must return a
        // non-null value even when the type does not use groups.
        final List<YuejuanXiangqingModel.SubjectEntity.QuestionGroupEntity.GroupEntity> groups = subjects.get(ordinal).getQuestion_group().getGroup();

        // For optional-question subjects, removes from items2 every item whose id matches a group
        // item marked select == 1, so those questions are only shown under their group row.
        if (type == 4) {
            //排除已选择自选题
            for (int i = 0; i < groups.size(); i++) {
                for (int j = 0; j < groups.get(i).getItem().size(); j++) {
                    if (groups.get(i).getItem().get(j).getSelect() == 1) {
                        for (int z = 0; z < items2.size(); z++) {
                            if (items2.get(z).getId() == groups.get(i).getItem().get(j).getId()) {
                                items2.remove(z);
                                // Stepping z back after a removal re-checks the element that
                                // shifted into slot z. For example, with items2 ids [5, 7, 9] and
                                // selected id 7, 7 is removed at z = 1, z drops to 0, the loop
                                // moves it back to 1, and 9 is still checked.
                                z--;
                            }
                        }
                    }
                }
            }
        }


        recyclerView.setAdapter(new BaseAdapter() {
            @Override
            protected void bindItem(BaseViewHolder viewHolder, int position) {
                TextView item_yuejuanxiangqing_bo_num = viewHolder.findView(R.id.item_yuejuanxiangqing_bo_num);
                TextView item_yuejuanxiangqing_bo_type = viewHolder.findView(R.id.item_yuejuanxiangqing_bo_type);
                TextView item_yuejuanxiangqing_bo_wancheng = viewHolder.findView(R.id.item_yuejuanxiangqing_bo_wancheng);
                TagFlowLayout flowLayout = viewHolder.findView(R.id.item_yuejuanxiangqing_bo_recyclei);
                // The branch taken here must match the branch in getItemCount below, or positions
                // will index past the list they read.
                if (type == 3) {
                    //分组题的 模式
                    if (subjects.get(ordinal).getMode() == 1) {
                        if (items.get(position).getIs_choose() == 1) {
                            item_yuejuanxiangqing_bo_type.setVisibility(View.VISIBLE);
                        } else {
                            item_yuejuanxiangqing_bo_type.setVisibility(View.GONE);
                        }
                        StringBuffer number = new StringBuffer();
                        // Joins every item number with 、 and no trailing separator; numbers 1, 2,
                        // 3 give 1、2、3.
                        for (int i = 0; i < items.size(); i++) {
                            if (i == items.size() - 1) {
                                number.append(items.get(i).getNumber());
                            } else {
                                number.append(items.get(i).getNumber() + "、");
                            }
                        }
                        item_yuejuanxiangqing_bo_num.setText(number);
                        //设置 阅卷完成度
                        showRate(item_yuejuanxiangqing_bo_wancheng, subjects.get(ordinal).getMarking_count(), subjects.get(ordinal).getCount());
                        //显示教师列表
                        showMarkingTeachers(flowLayout, subjects.get(ordinal).getMarking_teacher());

                    } else {
                        //题组的时候
                        //必做题和自选题 编号不用加在一起 只显示自选的
                        StringBuffer number = new StringBuffer();
                        // Group mode shows one row per group and lists only the group's items with
                        // select == 1.
                        List<YuejuanXiangqingModel.SubjectEntity.QuestionGroupEntity.GroupEntity.ItemEntityX> itemEntityXs = new ArrayList<>();
                        for (int i = 0; i < groups.get(position).getItem().size(); i++) {
                            if (groups.get(position).getItem().get(i).getSelect() == 1) {
                                itemEntityXs.add(groups.get(position).getItem().get(i));
                            }
                        }

                        for (int i = 0; i < itemEntityXs.size(); i++) {
                            if (i == itemEntityXs.size() - 1) {
                                number.append(itemEntityXs.get(i).getNumber());
                            } else {
                                number.append(itemEntityXs.get(i).getNumber() + "、");
                            }
                        }
                        // For example, if the first group holds numbers 11 (select 1), 12 (select
                        // 0) and 13 (select 1), the row reads 题组1 11、13.
                        item_yuejuanxiangqing_bo_num.setText("题组" + String.valueOf(position + 1) + " " + number);
                        //设置 阅卷完成度
                        showRate(item_yuejuanxiangqing_bo_wancheng, groups.get(position).getMarking_count(), groups.get(position).getCount());
                        //显示教师列表
                        showGroupTeachers(flowLayout, groups.get(position).getMarking_teacher());
                    }
                } else if (type == 4) {
                    //自选题的 模式
                    if (subjects.get(ordinal).getMode() == 1) {
                        //自选题 自由
                        if (items.get(position).getIs_choose() == 1) {
                            // In free mode, each row is one entry of items, numbered with a
                            // trailing 、.
                            item_yuejuanxiangqing_bo_type.setVisibility(View.VISIBLE);
                        } else {
                            item_yuejuanxiangqing_bo_type.setVisibility(View.GONE);
                        }
                        item_yuejuanxiangqing_bo_num.setText(String.valueOf(items.get(position).getNumber()) + "、");
                        //设置 阅卷完成度
                        showRate(item_yuejuanxiangqing_bo_wancheng, items.get(position).getMarking_count(), items.get(position).getCount());
                        //显示教师列表
                        showItemTeachers(flowLayout, items.get(position).getMarking_teacher());

                    } else {
                        //自选题 题组
                        //必做题和自选题 编号不用加在一起 只显示自选的
                        if (position < groups.size()) {
                            StringBuffer number = new StringBuffer();
                            List<YuejuanXiangqingModel.SubjectEntity.QuestionGroupEntity.GroupEntity.ItemEntityX> itemEntityXs = new ArrayList<>();
                            for (int i = 0; i < groups.get(position).getItem().size(); i++) {
                                if (groups.get(position).getItem().get(i).getSelect() == 1) {
                                    itemEntityXs.add(groups.get(position).getItem().get(i));
                                }
                            }

                            for (int i = 0; i < itemEntityXs.size(); i++) {
                                if (i == itemEntityXs.size() - 1) {
                                    number.append(itemEntityXs.get(i).getNumber());
                                } else {
                                    number.append(itemEntityXs.get(i).getNumber() + "、");
                                }
                            }
                            item_yuejuanxiangqing_bo_num.setText("题组" + String.valueOf(position + 1) + " " + number);
                            //设置 阅卷完成度
                            showRate(item_yuejuanxiangqing_bo_wancheng, groups.get(position).getMarking_count(), groups.get(position).getCount());
                            //显示教师列表
                            showGroupTeachers(flowLayout, groups.get(position).getMarking_teacher());
                        } else {
                            // Item rows are offset by the group count; with 2 groups and 3
                            // remaining items there are 5 rows, and row 3 shows items2.get(1).
                            if (items2.get(position - groups.size()).getIs_choose() == 1) {
                                item_yuejuanxiangqing_bo_type.setVisibility(View.VISIBLE);
                            } else {
                                item_yuejuanxiangqing_bo_type.setVisibility(View.GONE);
                            }
                            item_yuejuanxiangqing_bo_num.setText(items2.get(position - groups.size()).getNumber() + "、");
                            //设置 阅卷完成度
                            showRate(item_yuejuanxiangqing_bo_wancheng, items2.get(position - groups.size()).getMarking_count(), items2.get(position - groups.size()).getCount());
                            //显示教师列表
                            showItemTeachers(flowLayout, items2.get(position - groups.size()).getMarking_teacher());
                        }
                    }


                } else {
                    // Every other type shows one row per item, with its own number, completion and
                    // teachers.
                    if (items.get(position).getIs_choose() == 1) {
                        item_yuejuanxiangqing_bo_type.setVisibility(View.VISIBLE);
                    } else {
                        item_yuejuanxiangqing_bo_type.setVisibility(View.GONE);
                    }
                    item_yuejuanxiangqing_bo_num.setText(String.valueOf(items.get(position).getNumber()) + "、");

                    //设置 阅卷完成度
                    showRate(item_yuejuanxiangqing_bo_wancheng, items.get(position).getMarking_count(), items.get(position).getCount());
                    //显示教师列表
                    showItemTeachers(flowLayout, items.get(position).getMarking_teacher());
                }

            }

            @Override
            protected int getViewType(int position) {
                // All nested rows share one layout, and the branches above decide which of its
                // views are filled.
                return R.layout.item_yuejuan_bottom_item;
            }

            @Override
            public int getItemCount() {
                // Reads the type from the subject again; setupItemList is called with that same
                // subject's type, so this branch matches the one in bindItem.
                if (subjects.get(ordinal).getType() == 3) {
                    //分组题的 模式
                    if (subjects.get(ordinal).getMode() == 1) {
                        // One summary row for the whole group subject in mode 1.
                        return 1;
                    } else {
                        //题组的时候
                        //必做题和自选题 编号不用加在一起 只显示自选的
                        return subjects.get(ordinal).getQuestion_group().getGroup().size();
                    }
                } else if (subjects.get(ordinal).getType() == 4) {
                    //自选题的 模式
                    if (subjects.get(ordinal).getMode() == 1) {
                        //自选题 自由
                        return items.size();
                    } else {
                        //自选题 题组

                        return subjects.get(ordinal).getQuestion_group().getGroup().size() + items2.size();
                    }


                } else {
                    return subjects.get(ordinal).getItem().size();
                }

            }
        });


    }

    //显示阅卷老师
    private void showMarkingTeachers(final TagFlowLayout flowLayout, final List<YuejuanXiangqingModel.SubjectEntity.MarkingTeacherEntity> teachers) {
        // Each tag inflates the teacher layout against the flow layout without attaching it, and
        // fills it with the avatar and name of the teacher at that position.
        flowLayout.setAdapter(new TagAdapter<YuejuanXiangqingModel.SubjectEntity.MarkingTeacherEntity>(teachers) {

            @Override
            public View getView(FlowLayout parent, int position, YuejuanXiangqingModel.SubjectEntity.MarkingTeacherEntity homeWorkEntity) {
                LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(YuejuanXiangqingActivity.this).inflate(R.layout.item_yuejuan_bottom_item_teacher, flowLayout, false);
                SimpleDraweeView avatar = (SimpleDraweeView) linearLayout.findViewById(R.id.item_yuejuan_teacher_avatar);
                TextView textView = (TextView) linearLayout.findViewById(R.id.item_yuejuan_teacher_name);
                // Loads the avatar by name and URL at size 20, always passing the same fixed
                // second string.
                Utils.loadAvatarWithSize(YuejuanXiangqingActivity.this, teachers.get(position).getName(), "男", avatar, teachers.get(position).getAvatar(), 20);
                textView.setText(teachers.get(position).getName());
                return linearLayout;
            }
        });
    }

    //显示阅卷老师
    private void showItemTeachers(final TagFlowLayout flowLayout, final List<YuejuanXiangqingModel.SubjectEntity.ItemEntityXX.MarkingTeacherEntityX> teachers) {
        // Same view as showMarkingTeachers, but for the teacher entity type used on single items.
        flowLayout.setAdapter(new TagAdapter<YuejuanXiangqingModel.SubjectEntity.ItemEntityXX.MarkingTeacherEntityX>(teachers) {

            @Override
            public View getView(FlowLayout parent, int position, YuejuanXiangqingModel.SubjectEntity.ItemEntityXX.MarkingTeacherEntityX markingTeacherEntityX) {
                LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(YuejuanXiangqingActivity.this).inflate(R.layout.item_yuejuan_bottom_item_teacher, flowLayout, false);
                SimpleDraweeView avatar = (SimpleDraweeView) linearLayout.findViewById(R.id.item_yuejuan_teacher_avatar);
                TextView textView = (TextView) linearLayout.findViewById(R.id.item_yuejuan_teacher_name);
                Utils.loadAvatarWithSize(YuejuanXiangqingActivity.this, teachers.get(position).getName(), "男", avatar, teachers.get(position).getAvatar(), 20);
                textView.setText(teachers.get(position).getName());
                return linearLayout;
            }
        });
    }

    //显示阅卷老师
    private void showGroupTeachers(final TagFlowLayout flowLayout, final List<YuejuanXiangqingModel.SubjectEntity.QuestionGroupEntity.GroupEntity.MarkingTeacherEntityX> teachers) {
        // Same view again, for the teacher entity type used on question groups.
        flowLayout.setAdapter(new TagAdapter<YuejuanXiangqingModel.SubjectEntity.QuestionGroupEntity.GroupEntity.MarkingTeacherEntityX>(teachers) {

            @Override
            public View getView(FlowLayout parent, int position, YuejuanXiangqingModel.SubjectEntity.QuestionGroupEntity.GroupEntity.MarkingTeacherEntityX markingTeacherEntityX) {
                LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(YuejuanXiangqingActivity.this).inflate(R.layout.item_yuejuan_bottom_item_teacher, flowLayout, false);
                SimpleDraweeView avatar = (SimpleDraweeView) linearLayout.findViewById(R.id.item_yuejuan_teacher_avatar);
                TextView textView = (TextView) linearLayout.findViewById(R.id.item_yuejuan_teacher_name);
                Utils.loadAvatarWithSize(YuejuanXiangqingActivity.this, teachers.get(position).getName(), "男", avatar, teachers.get(position).getAvatar(), 20);
                textView.setText(teachers.get(position).getName());
                return linearLayout;
            }
        });
    }

    /**
     * Shows the marked share of count as a percentage. Zero gets the _FF3B30 background, a full
     * count gets _4CD964, and any partial count also gets _FF3B30.
     */
    public void showRate(TextView textView, int markCount, int count) {
        // Checked first, so a count of 0 with nothing marked shows 0% instead of dividing by zero.
        if (markCount == 0) {
            textView.setText("0%");
            textView.setBackgroundColor(getResources().getColor(R.color._FF3B30));
        } else if (markCount == count) {
            textView.setText("100%");
            textView.setBackgroundColor(getResources().getColor(R.color._4CD964));
        } else {
            // #.00 always prints two decimals but no leading zero. For example, 1 of 3 gives
            // 33.33%, 1 of 8 gives 12.50%, and 1 of 200 gives .50%.
            textView.setText(new DecimalFormat("#.00").format(new Double(markCount * 100.0 / count)) + "%");
            textView.setBackgroundColor(getResources().getColor(R.color._FF3B30));
        }
    }


}
