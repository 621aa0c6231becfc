/*
 * Shows the comment list for one item named by intent extras, and lets the user post a comment or
 * delete one of their own. onCreate binds the views, reads the extras and loads the list. Each
 * list load refills the shared items list, and showComments builds the adapter on the first load
 * and only notifies it after that. A post reloads the list on success, a delete removes one row
 * locally, and each success posts an EventBus EventMessage (111 after adding, 222 after deleting).
 * The text watcher keeps the content field in step with the edit box, and onClick submits only
 * when that field is non-empty.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.content.DialogInterface;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.PingLunListModel;
import cn.alvarel.alvarel2bv3.response.PingLunModel;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PingLunActivity extends BaseActivity implements View.OnClickListener {

    RecyclerView recyclerView;

    EditText contentEdit;

    TextView postButton;

    BaseAdapter adapter;

    /**
     * Backing list for the adapter; each list load replaces all of it and a delete removes one
     * entry by position, so adapter positions index straight into it.
     */
    List<PingLunListModel.ListEntity> items = new ArrayList<>();

    /**
     * Copy of the edit box text, refreshed on every change by the text watcher; onClick checks
     * this field instead of reading the view.
     */
    String content = "";

    /**
     * Starts as "" but readIntentExtras overwrites it, so it becomes null if the launching intent
     * has no "id" extra; the same holds for the two ids below.
     */
    String commentIndexId = "";

    String contentId = "";

    String functionId="";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pinglun);

        // Order matters: initViews must bind the edit box before initData attaches the watcher,
        // and readIntentExtras must run before initData so requestComments sends the real ids.
        initViews();
        readIntentExtras();
        initData();
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.pinglun_recycler);
        contentEdit = (EditText) findViewById(R.id.edpost);
        postButton = (TextView) findViewById(R.id.tvpost);

        postButton.setOnClickListener(this);
    }

    void initData() {
        setCenterTitle("评论");

        requestComments();

        addTextWatcher();
    }

    void readIntentExtras() {
        commentIndexId = getIntent().getStringExtra("id");
        functionId=getIntent().getStringExtra("function_id");
        contentId = getIntent().getStringExtra("content_id");
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvpost:
                // Empty content means nothing has been typed, or the box was cleared after a
                // successful post, so the tap is ignored.
                if (content.length()!=0){
                    submitComment();
                }

                break;

        }
    }

    //输入框的TextWatcher
    private void addTextWatcher() {
        contentEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                content = s.toString();
                // Once the text reaches 400 characters, each further change shows this toast; the
                // text is not cut and submission is not blocked.
                if (content.length()>=400){
                    Toast.makeText(PingLunActivity.this,"评论内容不得超过400个字",Toast.LENGTH_SHORT).show();
                }

                // Uses the same empty or non-empty test as onClick, so the _007AFF colour shows
                // only while a tap would submit, and _9B9B9B shows otherwise.
                if (s.length() != 0) {
                    postButton.setTextColor(getResources().getColor(R.color._007AFF));
                } else {
                    postButton.setTextColor(getResources().getColor(R.color._9B9B9B));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    /**
     * 加载评论列表
     */
    private void requestComments() {
        showLoading();
        // Sends all three ids read from the intent; on success the list inside the response data
        // becomes the new contents of items.
        RequestFactory.createRoutedRequestNoConvert(this, "/mockjsdata/", "comment/list_app")
                .addHeader("k12av", "1.1")
                .addParams("comment_index_id", commentIndexId)
                .addParams("content_id",contentId)
                .addParams("function_id", functionId)
                .build()
                .execute(new NormalCallBack<BaseModel<PingLunListModel>>() {
                    public void onSuccess(BaseModel<PingLunListModel> response) {
                        // Clearing first matters because this also runs after every successful
                        // post; without it the old entries would be appended again.
                        items.clear();
                        items.addAll(response.getData().getList());
                        showComments();
                    }

                    public void onFail(ws_ret error) {
                        showMessage(recyclerView, error.getMsg());
                    }

                    // Closes the loading indicator opened at the start of this method.
                    public void onAfter() {
                        hideLoading();
                    }
                });
    }

    /**
     * 提交评论
     */
    private void submitComment() {
        showLoading();
        RequestFactory.createRoutedRequest(this, "/mockjsdata/", "comment/add")
                .addHeader("k12av", "1.1")
                .addParams("comment_index_id", commentIndexId)
                .addParams("content",content)
                .build()
                .execute(new NormalCallBack<BaseModel<PingLunModel>>() {
                    public void onSuccess(BaseModel<PingLunModel> response) {
                        // Setting the text to "" fires the text watcher, which resets content to
                        // "" and greys the button; the list is then fetched again to show the new
                        // comment.
                        contentEdit.setText("");
                        requestComments();
                        EventBus.getDefault().post(new EventMessage(111,null));
                        Log.i("qqq", "onSuccess: 333 ");
                    }

                    public void onAfter() {
                        hideLoading();
                    }

                    public void onFail(ws_ret error) {
                        showMessage(recyclerView, error.getMsg());
                        Log.i("qqq", "onFail: 333 "+error.getMsg());

                    }
                });

    }

    /**
     * 删除一条评论
     */
    private void deleteComment(String comment_id,final int position) {
        showLoading();
        RequestFactory.createRoutedRequest(this, "/mockjsdata/", "comment/del")
                .addHeader("k12av", "1.1")
                .addParams("comment_index_id", commentIndexId)
                .addParams("comment_id",comment_id)
                .build()
                .execute(new NormalCallBack<BaseModel<ws_ret>>() {
                    public void onSuccess(BaseModel<ws_ret> response) {
                        Log.i("qqq", "onSuccess: ");
                        showMessage(recyclerView, "评论已删除");
                        EventBus.getDefault().post(new EventMessage(222,null));
                        // Removes the row at the position the tapped item had when bound, instead
                        // of fetching the list again; if that was the last comment, the screen
                        // closes.
                        items.remove(position);
                        adapter.notifyDataSetChanged();
                        if (items.size()==0){
                            PingLunActivity.this.finish();
                        }

                    }

                    public void onAfter() {
                        hideLoading();
                    }

                    public void onFail(ws_ret error) {
                        showMessage(recyclerView, error.getMsg());
                        Log.i("qqq", "onFail: "+error.getMsg());

                    }
                });

    }

    /**
     * 显示评论列表
     */
    @SuppressWarnings("unchecked")
    private void showComments() {

        // The first call creates the layout manager and adapter, and later calls only notify;
        // setAdapter runs on both paths, so the same adapter is attached again.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

            linearLayoutManager.setAutoMeasureEnabled(true);

            recyclerView.setLayoutManager(linearLayoutManager);

            adapter = new BaseAdapter() {

                // There is one row layout, so its layout id doubles as the only view type.
                protected int getViewType(int position) {
                    return R.layout.item_pinglun;
                }

                @Override
                protected void bindItem(BaseViewHolder holder, final int position) {

                    SimpleDraweeView avatar = holder.getView(R.id.avatar);
                    TextView name = holder.getView(R.id.name);
                    TextView time = holder.getView(R.id.time);
                    TextView content = holder.getView(R.id.content);
                    LinearLayout linearLayout = holder.getView(R.id.linear);
                    linearLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only comments with is_myself equal to 1 open the delete
                            // confirmation; tapping any other row does nothing.
                            if (items.get(position).getIs_myself()==1){
                                AlertDialog.Builder builder = new AlertDialog.Builder(PingLunActivity.this);
                                builder.setMessage("您确定要删除这条评论吗？");
                                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();

                                    }
                                });
                                builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Passes the numeric comment id as a string request
                                        // parameter, along with the position so deleteComment can
                                        // remove the same entry from items.
                                        deleteComment(String.valueOf(items.get(position).getComment_id()),position);
                                    }
                                });

                                builder.show();
                            }
                        }
                    });
                    // Sex is joined with "" so that it is passed as a String.
                    Utils.loadAvatar(PingLunActivity.this, items.get(position).getName(), items.get(position).getSex() + "", avatar, items.get(position).getAvatar());

                    name.setText(items.get(position).getName());

                    time.setText(Utils.formatDateTime(items.get(position).getCreate_time()));

                    content.setText(items.get(position).getContent());

                }

                // The count is read from items on every call, so notifyDataSetChanged reflects
                // clearing, refilling and removal.
                public int getItemCount() {
                    return items.size();
                }
            };
        }
        recyclerView.setAdapter(adapter);
    }


}
