/*
 * Shows one question of a lesson. The question is HTML in a WebView, three five-column grids hold
 * names split by a judge value, and the question has an editable mark. initViews reads lesson_id,
 * uuid and title from the intent and defers loadQuestion. When that succeeds it chains to
 * loadStudentAnswers, which renders the screen and then calls loadRemark. All screen state lives
 * in the shared detail model, which the adapters and buildHtml read again on each refresh. Tapping
 * the mark opens KeTangXiTiMarkActivity_ with request code 100, and onActivityResult sends the
 * returned text through submitRemark.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.KeTangDetFenxiModel;
import cn.alvarel.alvarel2bv3.response.KeTangDetModel;
import cn.alvarel.alvarel2bv3.response.KeTangDetWebViewModel;
import cn.alvarel.alvarel2bv3.response.KeTangMarkModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.widget.IconTextView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_ketang_det)
public class KeTangDetActivity  extends BaseActivity{

    @ViewById(R.id.item_webview)
    WebView webView;

    @ViewById(R.id.state_root)
    RelativeLayout stateRoot;

    @ViewById(R.id.state_icon)
    IconTextView stateIcon;

    @ViewById(R.id.state_tv)
    TextView stateText;

    @ViewById(R.id.det_tips)
    TextView detTips;

    @ViewById(R.id.det_tips_root)
    RelativeLayout detTipsRoot;

    @ViewById(R.id.right_rv)
    RecyclerView rightRv;

    @ViewById(R.id.not_right_rv)
    RecyclerView notRightRv;

    @ViewById(R.id.not_ans_rv)
    RecyclerView notAnsRv;

    /**
     * These adapters are created on the first refresh and only notified after that. Each reads its
     * list straight from detail, so replacing a list there before notifyDataSetChanged is enough.
     */
    private BaseAdapter correctAdapter;

    private BaseAdapter errorAdapter;

    private BaseAdapter notKnownAdapter;

    /**
     * Created at once so click handlers and adapters can read it before any request returns;
     * requests only overwrite its fields.
     */
    private KeTangDetModel detail = new KeTangDetModel();
    private String title;
    private String uuid;
    private String lessonId;

    @AfterViews
    void initViews(){

        lessonId = getIntent().getStringExtra("lesson_id");
        uuid = getIntent().getStringExtra("uuid");
        title = getIntent().getStringExtra("title");

       setCenterTitle(title);

        bindClickListeners();

        // Posting moves the first request onto the UI thread's queue, after initViews returns;
        // stateRoot serves only as the view to post through.
        stateRoot.post(new Runnable() {
            @Override
            public void run() {
                loadQuestion();
            }
        });
    }

    private void bindClickListeners(){
        stateRoot.setClickable(true);
        stateRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag kept in detail; setExpanded then reloads the WebView so the
                // answer and explanation appear or disappear.
                setExpanded(!detail.isExpand());
            }
        });

        detTipsRoot.setClickable(true);
        detTipsRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Passes the current mark so the edit screen starts from it; 100 is the request
                // code matched in onActivityResult.
                KeTangXiTiMarkActivity_.intent(KeTangDetActivity.this)
                        .extra("content",detail.getMark())
                        .startForResult(100);

            }
        });
    }

    /**
     * Re-applies the stored flag, which also loads the fetched question into the WebView.
     */
    private void applyExpandState(){
        setExpanded(detail.isExpand());
    }

    private  void refreshViews(){
        showMark();
        setupCorrectList();
        setupErrorList();
        setupNotKnownList();
    }

    /**
     * A null or empty mark shows a fixed prompt instead of text.
     */
    private void showMark(){
        if(TextUtils.isEmpty(detail.getMark())){
            detTips.setText("添加习题备注");
        }else{
            detTips.setText(detail.getMark());
        }
    }

    /**
     * The flag is stored in detail before the label and icon are chosen, and the WebView reloads
     * on every call, even when the flag is unchanged.
     */
    private void setExpanded(boolean expanded){

        detail.setExpand(expanded);

        if(detail.isExpand()){
            stateText.setText("收起详情");
            stateIcon.setText(getString(R.string.icon_indicator_up));
        }else{
            stateText.setText("展开详情");
            stateIcon.setText(getString(R.string.icon_indicator_down));
        }
        loadWebContent();
    }


    private void loadWebContent(){

        // Null base and history URLs load buildHtml's string as inline HTML decoded as UTF-8.
        webView.loadDataWithBaseURL(null, buildHtml(), "text/html", "UTF-8", null);

    }

    /**
     * The first call creates the adapter and attaches it to rightRv with a five-column grid; later
     * calls only notify it. setupErrorList and setupNotKnownList do the same for detail's error
     * and notKnown lists on notRightRv and notAnsRv.
     */
    public void setupCorrectList(){
        if (correctAdapter==null){
            correctAdapter = new BaseAdapter() {
                @Override
                protected void bindItem(BaseViewHolder holder, int position) {
                    TextView itemTv = (TextView) holder.getView(R.id.item_normal_tv);
                    // getItemCount reports one item for a null or empty list, so position 0 shows
                    // a placeholder cell instead of indexing into the list.
                    if (detail.getCorrect()==null || detail.getCorrect().size()==0){
                        itemTv.setText("暂无");
                    }else{
                        itemTv.setText(detail.getCorrect().get(position));
                    }
                }

                @Override
                public int getItemCount() {
                    // Example: no names gives 1 placeholder cell; 7 names give 7 cells, 5 on the
                    // first grid row and 2 on the second.
                    if (detail.getCorrect()==null || detail.getCorrect().size()==0){
                        return 1;
                    }
                    return detail.getCorrect().size();

                }

                @Override
                protected int getViewType(int position) {
                    return R.layout.item_normal_tv;
                }
            };


            GridLayoutManager glm = new GridLayoutManager(this, 5);

            glm.setAutoMeasureEnabled(true);

            rightRv.setLayoutManager(glm);

            rightRv.setAdapter(correctAdapter);
        }else{
            correctAdapter.notifyDataSetChanged();
        }
    }


    public void setupErrorList(){
        if (errorAdapter==null){
            errorAdapter = new BaseAdapter() {
                @Override
                protected void bindItem(BaseViewHolder holder, int position) {
                    TextView itemTv = (TextView) holder.getView(R.id.item_normal_tv);
                    if (detail.getError()==null || detail.getError().size()==0){
                        itemTv.setText("暂无");
                    }else{
                        itemTv.setText(detail.getError().get(position));
                    }
                }

                @Override
                public int getItemCount() {
                    if (detail.getError()==null || detail.getError().size()==0){
                        return 1;
                    }
                    return detail.getError().size();

                }

                @Override
                protected int getViewType(int position) {
                    return R.layout.item_normal_tv;
                }
            };

            GridLayoutManager glm = new GridLayoutManager(this, 5);

            glm.setAutoMeasureEnabled(true);

            notRightRv.setLayoutManager(glm);

            notRightRv.setAdapter(errorAdapter);
        }else{
            errorAdapter.notifyDataSetChanged();
        }

    }

    public void setupNotKnownList(){
        if (notKnownAdapter==null){
            notKnownAdapter = new BaseAdapter() {
                @Override
                protected void bindItem(BaseViewHolder holder, int position) {
                    TextView itemTv = (TextView) holder.getView(R.id.item_normal_tv);
                    if (detail.getNotKnown()==null || detail.getNotKnown().size()==0){
                        itemTv.setText("暂无");
                    }else{
                        itemTv.setText(detail.getNotKnown().get(position));
                    }
                }

                @Override
                public int getItemCount() {
                    if (detail.getNotKnown()==null || detail.getNotKnown().size()==0){
                        return 1;
                    }
                    return detail.getNotKnown().size();

                }

                @Override
                protected int getViewType(int position) {
                    return R.layout.item_normal_tv;
                }
            };

            GridLayoutManager glm = new GridLayoutManager(this, 5);

            glm.setAutoMeasureEnabled(true);

            notAnsRv.setLayoutManager(glm);

            notAnsRv.setAdapter(notKnownAdapter);
        }else{
            notKnownAdapter.notifyDataSetChanged();
        }
    }

    /**
     * When pid_title is set it takes precedence: the result is the question followed by pid_title,
     * whatever the expand flag. Otherwise a collapsed state gives only the question, and an
     * expanded one appends an answer paragraph and then an explanation paragraph.
     */
    private String buildHtml(){
        String question = detail.getTimu();

        String content = "";

        String pid_title=detail.getPid_title();
        if (TextUtils.isEmpty(pid_title)){
            if(detail.isExpand()){
                String parse = "<p>[解析] <br />";
                // Example: expanded, pid_title empty, explanation empty and answer A gives
                // question + <p>[答案] A</p> + <p>[解析] <br />无</p>.
                if (TextUtils.isEmpty(detail.getExplain())){
                    parse +="无";
                }else{
                    parse +=detail.getExplain();
                }
                parse +="</p>";

                String answer="<p>[答案] "+detail.getAnswer()+"</p>";
                content = question+answer+parse;
            }else{
                content = question;
            }
        }else{
            content = question+pid_title;
        }

        return content;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed return from the mark screen is handled; a cancelled one leaves the mark
        // unchanged.
        if(requestCode==100&&resultCode==RESULT_OK){
            String markContent = data.getStringExtra("result");

            // Empty text is refused with a message and nothing is sent.
            if(TextUtils.isEmpty(markContent)){
                showMessage(rightRv,"内容不能为空");
            }else{
                submitRemark(markContent);
            }
        }
    }

    /**
     * This is the first request of the chain. The loading indicator shown here stays up through
     * loadStudentAnswers and is hidden in loadRemark's onAfter, or earlier by any failure or
     * no-data branch that calls hideLoading.
     */
    private void loadQuestion(){

        showLoading();
        RequestFactory.createRoutedRequestNoConvert(this,
                "13/",
                "lesson_new/question_details")
                .addHeader("k12av","1.1")
                .addParams("uuid", uuid)
                .execute(new NormalCallBack<BaseModel<KeTangDetWebViewModel>>() {
                    @Override
                    public void onSuccess(BaseModel<KeTangDetWebViewModel> result) {


                        handleData(result);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        hideLoading();
                        showMessage(rightRv,ret.getMsg());
                    }

                    // Copies the four question fields into detail, then fetches the answers;
                    // rendering waits for that second request.
                    public void handleData(BaseModel<KeTangDetWebViewModel> result){

                        detail.setTimu(result.getData().getTitle());

                        detail.setExplain(result.getData().getParse());

                        detail.setAnswer(result.getData().getAnswer());

                        detail.setPid_title(result.getData().getPid_title());

                        loadStudentAnswers();

                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        super.onNoData(ret);
                        hideLoading();

                        showMessage(rightRv,ret.getMsg());
                    }
                });

    }

    private void loadStudentAnswers(){

        RequestFactory.createRoutedRequestNoConvert(this,
                "13/",
                "lesson_new/question/students")
                .addHeader("k12av","1.1")
                .addParams("uuid", uuid)
                .addParams("lesson_id", lessonId)
                .execute(new NormalCallBack<BaseModel<KeTangDetFenxiModel>>() {
                    @Override
                    public void onSuccess(BaseModel<KeTangDetFenxiModel> o) {
                        handleData(o);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                    }

                    // Even when answers cannot be fetched, the question and the lists detail
                    // already holds are rendered, but the mark is not requested.
                    @Override
                    public void onFail(ws_ret ret) {
                        hideLoading();
                        showMessage(rightRv,ret.getMsg());

                        applyExpandState();
                        refreshViews();
                    }

                    public void handleData(BaseModel<KeTangDetFenxiModel> result){

                        // Lists are replaced only when the response has entries; a null or empty
                        // list keeps the lists detail already holds.
                        if(result.getData().getList()!=null&&result.getData().getList().size()>0){
                            List<String> corrects = new ArrayList<>();
                            List<String> errors = new ArrayList<>();
                            List<String> notKnowns= new ArrayList<>();

                            int n = result.getData().getList().size();
                            for(int i=0;i<n;i++){
                                KeTangDetFenxiModel.ListEntity item = result.getData().getList().get(i);
                                // A judge of 1 goes to the correct list, 0 goes to the error list,
                                // and any other value, such as -1 or 2, goes to notKnown. Names
                                // keep the response order within each list.
                                int judge = item.getJudge();
                                if(item.getJudge()==1){
                                    corrects.add(item.getName());
                                }
                                else if(judge==0){
                                    errors.add(item.getName());
                                }else{
                                    notKnowns.add(item.getName());
                                }
                            }

                            detail.setCorrect(corrects);
                            detail.setError(errors);
                            detail.setNotKnown(notKnowns);
                        }

                        // The question and grids are rendered before the mark request, so they do
                        // not wait for the mark.
                        applyExpandState();
                        refreshViews();
                        loadRemark();
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        // Same fallback as onFail: the question and the current lists are still
                        // rendered, without the mark.
                        super.onNoData(ret);
                        hideLoading();
                        showMessage(rightRv,ret.getMsg());

                        applyExpandState();
                        refreshViews();
                    }
                });
    }


    private void loadRemark(){
        RequestFactory.createRoutedRequestNoConvert(this,
                "13/",
                "lesson_new/question/show_remark")
                .addHeader("k12av","1.1")
                .addParams("uuid", uuid)
                .addParams("lesson_id", lessonId)
                .execute(new NormalCallBack<BaseModel<KeTangMarkModel>>() {
                    @Override
                    public void onSuccess(BaseModel<KeTangMarkModel> o) {
                        handleData(o);
                    }

                    // The loading indicator raised in loadQuestion is hidden here; onFail and
                    // onNoData only show a message.
                    @Override
                    public void onAfter() {
                        super.onAfter();
                        hideLoading();
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        showMessage(rightRv,ret.getMsg());
                    }

                    // Stores the fetched summary as the mark and refreshes the tip; an empty
                    // summary brings back the prompt.
                    public void handleData(BaseModel<KeTangMarkModel> result){
                        detail.setMark(result.getData().getSummary());
                        showMark();
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        showMessage(rightRv,ret.getMsg());
                    }
                });

    }

    /**
     * Sends the new mark with lesson_id and uuid. The shown mark changes only in the success
     * handler, so a failed submit leaves the old text on screen.
     */
    private void submitRemark(final String markContent){
        showLoading();
        RequestFactory.createRoutedRequest(KeTangDetActivity.this,
                "13/",
                "lesson_new/question/remark_edit")
                .addParams("lesson_id", ""+lessonId)
                .addParams("uuid", ""+uuid)
                .addParams("summary", markContent)
                .addHeader("k12av","1.1")
                .execute(new NormalCallBack<ws_ret>() {
                    @Override
                    public void onAfter() {
                        super.onAfter();
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(ws_ret o) {
                        handleData(o);
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        showMessage(rightRv,ret.getMsg());
                    }

                    public void handleData(ws_ret result){
                        showMessage(rightRv,"提交成功");
                        detail.setMark(markContent);
                        showMark();
                    }

                });
    }

}
