/*
 * Shows one student's finished in-class answer sheet: a name heading, a right-rate percentage, a
 * three-column grid of per-question states, and a three-column grid of answer pictures. Tapping a
 * picture opens a photo pager. setupDetail runs once the views are bound; it reads the entity
 * passed under the student_answer extra, sets the title and hands off to showStudentInfo.
 * showStudentInfo fills the texts and then builds both grids. The answers list taken from the
 * entity drives both the rate text and the state grid.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.LianxiPictrueAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.photopick.PhotoPagerActivity_;
import cn.alvarel.alvarel2bv3.response.KeTangFinishStateNewModel;
import cn.alvarel.alvarel2bv3.widget.SpacesItemDecoration;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_ketang_finish_detail)
public class KeTangFinishDetailActivity extends BaseActivity {

    @ViewById(R.id.child_user)
    TextView userName;
    @ViewById(R.id.child_rate)
    TextView rateText;
    @ViewById(R.id.rv_list)
    RecyclerView answerList;
    @ViewById(R.id.rv_list_img)
    RecyclerView picList;
    /**
     * Set from the intent extra in setupDetail; every other method reads it, so all of them must
     * run after that point.
     */
    KeTangFinishStateNewModel.ListEntity studentAnswer;
    private LianxiPictrueAdapter pictureAdapter;
    /**
     * Starts as an empty list but is replaced in showStudentInfo by the entity's list, which may
     * be null.
     */
    private List<Integer> answers = new ArrayList<>();

    @AfterViews
    void setupDetail() {
        // If the extra is missing this yields null, and the next line then throws
        // NullPointerException.
        studentAnswer = (KeTangFinishStateNewModel.ListEntity) getIntent().getSerializableExtra("student_answer");
        setCenterTitle(studentAnswer.getStudent_name());
        showStudentInfo();
    }

    private void showStudentInfo() {
        userName.setText(studentAnswer.getStudent_name() + "的答卷");
        String rightRate = studentAnswer.getRight_rate();
        // The rate string is multiplied by 100 and truncated to an int, so "0.875" becomes 87. A
        // non-numeric string throws NumberFormatException.
        int rate = TextUtils.isEmpty(rightRate) ? 0 : (int) (Double.parseDouble(rightRate) * 100);
        answers = studentAnswer.getAnswers();

        // Shows "- -" when no rate is given, or when the rate is 0 and there are no answers. A
        // rate of 0 with answers present shows "0%".
        String rateString = TextUtils.isEmpty(rightRate)
                ? "- -"
                : rate == 0 && (answers == null || answers.size() == 0)
                ? "- -"
                : "" + rate + "%";

        rateText.setText(rateString);
        showAnswerGrid(answerList, answers);
        showPictures();
    }

    private void showAnswerGrid(RecyclerView recyclerView, final List<Integer> answers) {
        // Three answer cells per row; auto-measure lets the grid take the height of its content.
        final GridLayoutManager layout = new GridLayoutManager(recyclerView.getContext(), 3);
        layout.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layout);
        recyclerView.setAdapter(new BaseAdapter() {

            @Override
            protected void bindItem(BaseViewHolder holder, int position) {
                RelativeLayout llRoot = (RelativeLayout) holder.getView(R.id.root_layout);
                TextView tvState = (TextView) holder.getView(R.id.state);
                // An answer code of 1 is shown as correct, 0 as wrong and any other value as
                // unanswered. Labels count from 1, so code 1 at position 0 shows "1、 正确". A null
                // element would throw when unboxed.
                int state = answers.get(position);
                if (state == 1) {
                    llRoot.setBackgroundColor(Color.parseColor("#E9F8D3"));
                    tvState.setTextColor(Color.parseColor("#88D10f"));
                    tvState.setText((position + 1) + "、 正确");
                } else if (state == 0) {
                    llRoot.setBackgroundColor(Color.parseColor("#FcEcf0"));
                    tvState.setTextColor(Color.parseColor("#E75F80"));
                    tvState.setText((position + 1) + "、 错误");
                } else {
                    llRoot.setBackgroundColor(Color.parseColor("#F9F9F9"));
                    tvState.setTextColor(Color.parseColor("#4A4A4A"));
                    tvState.setText((position + 1) + "、 未答");
                }
            }

            @Override
            public int getItemCount() {
                // A null list gives an empty grid, so bindItem is never called with a null list.
                return answers == null ? 0 : answers.size();
            }

            @Override
            protected int getViewType(int position) {
                // Every cell uses the same layout, whatever its state.
                return R.layout.item_finish_state_item;
            }
        });
    }

    private void showPictures() {
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        picList.setLayoutManager(layoutManager);
        // The decoration receives 15 as its spacing value for the picture grid.
        SpacesItemDecoration spacesItemDecoration = new SpacesItemDecoration(15);
        picList.addItemDecoration(spacesItemDecoration);
        pictureAdapter = new LianxiPictrueAdapter(studentAnswer.getPic(), this);
        picList.setAdapter(pictureAdapter);
        pictureAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The adapter's whole data list is passed along with the tapped index.
                openPhotoPager(adapter.getData(), position);
            }
        });
    }

    private void openPhotoPager(List<String> photoPaths, int position) {
        // The list is cast to Serializable for the extra, so the adapter's list must be a
        // serializable type such as ArrayList; otherwise a ClassCastException is thrown here.
        PhotoPagerActivity_.intent(this).extra("files", (Serializable) photoPaths).extra("position", position).start();
    }
}
