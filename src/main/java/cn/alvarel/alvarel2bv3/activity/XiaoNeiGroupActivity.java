/*
 * Shows a selection list of groups read straight from the XiaoNeiFilterStore singleton and returns
 * the ids the user checks. Tapping a row toggles its id in checkedGroupIds, and the OK button
 * returns those ids under "group_check" with RESULT_OK, or shows a dialog when nothing is checked.
 * Type -1 rows can be swiped to reveal edit and delete buttons, while the type 0 row opens
 * XiaoNeiUserActivity_ to create a group. Creating and editing both use request code 94, which
 * refreshes the list on return. Deleting calls the server, then removes the group from the store,
 * from the checked set and from every user filter's group ids.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.expand.StickyRecyclerHeadersDecoration;
import cn.alvarel.alvarel2bv3.adapter.expand.StickyHeaderAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.utils.XiaoNeiFilterStore;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.SwipeItemRecyclerView;
import cn.alvarel.alvarel2bv3.widget.XiaoNeiGroupRecyclerView;
import cn.alvarel.alvarel2bv3.widget.MessageDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_xiaonei_group)
public class XiaoNeiGroupActivity extends BaseActivity {

    @ViewById(R.id.xiaonei_group_title)
    TextView title;

    @ViewById(R.id.xiaonei_group_close)
    IconTextView closeButton;

    @ViewById(R.id.xiaonei_group_ok)
    TextView okButton;

    @ViewById(R.id.xiaonei_group_member)
    XiaoNeiGroupRecyclerView memberList;

    /**
     * Stays null until the first refreshList; closeSwipeItems checks for that.
     */
    private XiaoNeiGroupAdapter adapter;

    /**
     * Keyed by group id, not position, so a selection follows its group across refreshes and
     * deletions.
     */
    private Set<Integer> checkedGroupIds = new HashSet<>();

    /**
     * Holds the dialog currently shown; click handlers reach it through the outer-class reference
     * because their own parameter is also named dialog.
     */
    private MessageDialog dialog;

    @AfterViews
    void initViews() {
        title.setText("选择群组");

        closeButton.setClickable(true);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        okButton.setClickable(true);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSelection();
            }
        });
        refreshList();
    }

    /**
     * The adapter keeps no copy of the data, so the later notifyDataSetChanged makes every row
     * re-read the store. The first call does the one-time setup: layout manager, adapter, sticky
     * header decoration and context.
     */
    private void refreshList() {
        if (memberList.getAdapter() == null) {
            adapter = new XiaoNeiGroupAdapter();
            memberList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            memberList.setAdapter(adapter);
            StickyRecyclerHeadersDecoration headersDecoration = new StickyRecyclerHeadersDecoration(adapter);
            memberList.addItemDecoration(headersDecoration);
            memberList.setContext(this);
        } else {
            memberList.getAdapter().notifyDataSetChanged();
        }
    }

    private void submitSelection() {

        // An empty selection only shows a notice; the activity stays open and sets no result.
        if (checkedGroupIds.size() == 0) {
            dialog = MessageDialog.builder(this)
                .setTitle("未选择任何群组")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        XiaoNeiGroupActivity.this.dialog.dismiss();
                    }
                })
                .create();
            dialog.show();
            return;
        }

        Intent intent = new Intent();
        // Copies the set into a list; its order follows HashSet iteration, not the order of rows
        // on screen.
        intent.putIntegerArrayListExtra("group_check", new ArrayList<Integer>(checkedGroupIds));
        setResult(RESULT_OK, intent);
        finish();
    }

    public void closeSwipeItems() {
        if (adapter != null) {
            adapter.closeOpenItems();
        }
    }

      /**群组adapter*/
    public class XiaoNeiGroupAdapter extends RecyclerView.Adapter implements StickyHeaderAdapter<RecyclerView.ViewHolder> {

        /**
         * Rows currently swiped open; onOpened closes the others first, so normally at most one
         * stays open.
         */
        private List<SwipeItemRecyclerView> openItems = new ArrayList<>();

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindItem((BaseViewHolder) viewHolder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        /**
         * View type 100 gets the regular group row; any other type (99, the create entry) gets the
         * alternate layout, matching getItemViewType.
         */
        public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            if(viewType == 100){
                return new BaseViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_xiaonei_group_item, parent, false));
            }else{
                return new BaseViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_xiaonei_group_item_new, parent, false));
            }
        }

        public void closeOpenItems() {
            for(SwipeItemRecyclerView openItem : openItems) {
                openItem.close();
            }
            openItems.clear();
        }

        public void bindItem(final BaseViewHolder viewHolder, final int position) {

            // Each bind reads the group at this position from the store, so the position must be
            // inside the store's current list.
            final int id = XiaoNeiFilterStore.getInstance().getGroups().get(position).getId();
            int type = XiaoNeiFilterStore.getInstance().getGroups().get(position).getType();
             /* 创建群组 */
            if (type == 0) {
                viewHolder.getItemView().setClickable(true);
                viewHolder.getItemView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Request code 94 is the one onActivityResult handles with a refresh.
                        XiaoNeiUserActivity_.intent(XiaoNeiGroupActivity.this).extra("type", 494).startForResult(94);
                    }
                });

                    /*群组选择*/
            } else {

                final ImageView checkIcon =  viewHolder.getView(R.id.item_xiaonei_group_check);
                final TextView nickName =  viewHolder.getView(R.id.item_xiaonei_group_username);
                final TextView checkUserCount =  viewHolder.getView(R.id.item_xiaonei_group_check_count);
                final SwipeItemRecyclerView itemView =  viewHolder.getItemView();

                    /*我的群组可以滑动*/
                if (type == -1) {
                    // Types -1 and others share view type 100, so holders are recycled between
                    // them; swipe is therefore set explicitly on both branches.
                    itemView.setSwipeAble(true);
                    itemView.setDelegate(new SwipeItemRecyclerView.SwipeDelegate() {
                        @Override
                        public void onOpened(SwipeItemRecyclerView swipeItemRecyclerView) {
                            closeOpenItems();
                            openItems.add(swipeItemRecyclerView);
                        }

                        @Override
                        public void onClosed(SwipeItemRecyclerView swipeItemRecyclerView) {
                            openItems.remove(swipeItemRecyclerView);
                        }

                        @Override
                        public void onSwipeStart(SwipeItemRecyclerView swipeItemRecyclerView) {
                            closeOpenItems();
                        }
                    });

                    TextView deleteButton =  viewHolder.getView(R.id.item_xiaonei_group_delete);
                    TextView editButton =  viewHolder.getView(R.id.item_xiaonei_group_edit);
                    deleteButton.setClickable(true);
                    editButton.setClickable(true);

                    deleteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The position is captured at bind time; the confirm dialog later
                            // reads the group at that position again.
                            confirmDelete(position);
                        }
                    });

                    editButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            editGroup(position);
                        }
                    });
                } else {
                    itemView.setSwipeAble(false);
                }

                RelativeLayout groupClick =  viewHolder.getView(R.id.item_xiaonei_group_click);
                groupClick.setClickable(true);
                groupClick.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeOpenItems();

                        // The int id is boxed, so Set.remove removes by value; a toggle on group
                        // id 7 adds 7, and a second tap removes it.
                        if (checkedGroupIds.contains(id)) {
                            checkedGroupIds.remove(id);
                        } else {
                            checkedGroupIds.add(id);
                        }

                        // Rebinds only this row, updating its check icon and count text.
                        notifyItemChanged(position);
                    }
                });

                if (checkedGroupIds.contains(id)) {
                    checkIcon.setImageDrawable(getResources().getDrawable(R.mipmap.check_box_check));
                    checkUserCount.setVisibility(View.VISIBLE);
                    // The count shown is the group's own user count from the store.
                    checkUserCount.setText("已选" + XiaoNeiFilterStore.getInstance().getGroups().get(position).getUserCount() + "名");
                } else {
                    checkIcon.setImageDrawable(getResources().getDrawable(R.mipmap.check_box_uncheck));
                    checkUserCount.setVisibility(View.GONE);
                }

                // Type -1 rows add the user count in brackets, e.g. group name "A" with 3 users
                // shows "A(3)".
                if (type == -1) {
                    nickName.setText(XiaoNeiFilterStore.getInstance().getGroups().get(position).getGroupName() + "(" + XiaoNeiFilterStore.getInstance().getGroups().get(position).getUserCount() + ")");
                } else {
                    nickName.setText(XiaoNeiFilterStore.getInstance().getGroups().get(position).getGroupName());
                }
            }
        }

        @Override
        public int getItemCount() {
            return XiaoNeiFilterStore.getInstance().getGroups().size();
        }

        @Override
        public int getItemViewType(int position) {
            // Type 0 (the create entry) maps to view type 99; every other type maps to 100.
            int itemType = XiaoNeiFilterStore.getInstance().getGroups().get(position).getType();
            if (itemType ==0) {
                return 99;
            }else{
                return 100;
            }
        }


        @Override
        public long getHeaderId(int position) {
             int id = XiaoNeiFilterStore.getInstance().getGroups().get(position).getType();
            // Types -1 and 0 share header id 99 and all others get 100, matching the two titles
            // chosen in onBindHeaderViewHolder.
            if(id == -1 || id == 0){
                return 99 ;
            }else{
                return 100;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            View view  = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_item, parent, false);
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is needed.
            return new RecyclerView.ViewHolder(view) {};
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Assumes the root view of header_item is a TextView; any other root makes this cast
            // fail.
            TextView textView = (TextView) holder.itemView;
            int groupType = XiaoNeiFilterStore.getInstance().getGroups().get(position).getType();
            if(groupType == -1 || groupType == 0){
                textView.setText("我的群组");
            }else{
                textView.setText("校内群组");
            }
        }
    }



    /**
     * Uses type 495 and passes the group's id and name; it shares request code 94 with creation,
     * so either returns to the same refresh.
     */
    private void editGroup(int position) {
        closeSwipeItems();
        XiaoNeiUserActivity_
            .intent(this)
            .extra("type", 495)
            .extra("edit_group", XiaoNeiFilterStore.getInstance().getGroups().get(position).getId())
            .extra("edit_group_name", XiaoNeiFilterStore.getInstance().getGroups().get(position).getGroupName())
            .startForResult(94);
    }

    /**
     * The confirm handler looks up the group id at click time by position before deleting.
     */
    private void confirmDelete(final int position) {
        dialog = MessageDialog.builder(this)
            .setTitle("确认删除\"" + XiaoNeiFilterStore.getInstance().getGroups().get(position).getGroupName() + "\"?")
            .setMessage("该群组的所有成员将会被移除")
            .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    XiaoNeiGroupActivity.this.dialog.dismiss();
                    closeSwipeItems();
                    deleteGroup(XiaoNeiFilterStore.getInstance().getGroups().get(position).getId());
                }
            })
            .setNegativeButton("取消")
            .create();
        dialog.show();
    }

    /**
     * The loading indicator is hidden in onAfter, so it clears on both success and failure. The id
     * is sent as a string parameter.
     */
    private void deleteGroup(final int id) {
        showLoading();
        RequestFactory.createRoutedRequest(this, "/mockjsdata/", "noticet/group/del")
            .addHeader("k12av", "1.1")
            .addParams("group_id", id + "")
            .execute(new NormalCallBack<ws_ret>() {
                @Override
                public void onSuccess(ws_ret o) {
                    onDeleteSuccess(o);
                }

                @Override
                public void onAfter() {
                    super.onAfter();
                    hideLoading();
                }

                @Override
                public void onFail(ws_ret response) {
                    showMessage(memberList, response.getMsg());
                }

                public void onDeleteSuccess(ws_ret response) {
                    showMessage(memberList, "删除成功");
                    removeGroup(id);
                }
            });
    }

    /**
     * Only the first store entry with a matching id is removed, then the list is refreshed and the
     * id is stripped from every user filter.
     */
    private void removeGroup(int id) {
        if (checkedGroupIds.contains(id)) {
            checkedGroupIds.remove(id);
        }

        for (int i=0; i < XiaoNeiFilterStore.getInstance().getGroups().size(); i++) {
            if (XiaoNeiFilterStore.getInstance().getGroups().get(i).getId() == id) {
                XiaoNeiFilterStore.getInstance().getGroups().remove(i);
                refreshList();
                removeGroupFromUsers(id);
                break;
            }
        }
    }

    /**
     * Integer.valueOf is needed because remove(int) on a List would remove by index. The i-- makes
     * the loop re-check the same user, so repeated occurrences of the id are all removed before
     * moving on.
     */
    private void removeGroupFromUsers(int id) {
        List<Integer> changedUserIds = new ArrayList<>();

        for (int i=0; i < XiaoNeiFilterStore.getInstance().getUserFilters().size(); i++) {
            int userId = XiaoNeiFilterStore.getInstance().getUserFilters().get(i).getTeacher_id();
            if (XiaoNeiFilterStore.getInstance().getUserFilters().get(i).getGroupids().contains(id)) {
                XiaoNeiFilterStore.getInstance().getUserFilters().get(i).getGroupids().remove(Integer.valueOf(id));
                i--;
                changedUserIds.add(userId);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both create and edit launches use request 94, so either one, on RESULT_OK, refreshes the
        // list and scrolls back to the first row.
        if (resultCode == RESULT_OK) {
            if (requestCode == 94) {
                refreshList();
                memberList.scrollToPosition(0);
            }
        }
    }
}
