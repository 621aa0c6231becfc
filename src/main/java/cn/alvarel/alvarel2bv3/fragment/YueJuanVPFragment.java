/*
 * Shows the answer options of one question as a four-column grid of colored cells, where each
 * item's mode picks the color: 0 grey, 1 green, 2 red, 3 by score. The host supplies data and
 * listeners. A tap cycles the mode and reports it through ModeListener, a long press reports
 * through ScoreListener, and EventBus messages with code 2001 set a student score and the matching
 * mode. In markMode 1, selectedIds limits how many distinct items may be picked to maxCount. The
 * fragment is registered with EventBus from onCreate to onDestroy.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.adapter.listener.OnAnswerScoreListener;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.response.MarkQuestionModel;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.CircleTextView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EFragment(R.layout.fragment_yue_juan_v)
public class YueJuanVPFragment extends BaseFragment {
    @ViewById(R.id.rlvYueJuanVP)
    RecyclerView recyclerView;
    /**
     * A new list, but it holds the caller's entity objects, so the mode, score and selection
     * changes made here also appear in the caller's objects.
     */
    private List<MarkQuestionModel.ListBean.ChildBeanX> questions = new ArrayList<>();
    private BaseAdapter adapter;
    /**
     * Passed back to both listeners so the host knows which question changed.
     */
    private int questionNo;
    private int markMode;
    private int maxCount;
    /**
     * Ids counted as selected in markMode 1; countSelected and restoreSelected never add an id
     * twice.
     */
    private List<Integer> selectedIds = new ArrayList<>();

    /**
     * Returns a YueJuanVPFragment_ instance.
     */
    public static YueJuanVPFragment_ newInstance() {
        return new YueJuanVPFragment_();
    }

    /**
     * Both listeners must be set before onActivityCreated, since initAdapter attaches the click
     * handlers only when the adapter is first created and the listener is non-null.
     */
    public void setModeListener(ModeListener modeListener) {
        this.modeListener = modeListener;
    }

    public void setScoreListener(ScoreListener scoreListener) {
        this.scoreListener = scoreListener;
    }

    ModeListener modeListener;
    ScoreListener scoreListener;

    /**
     * markMode is set before restoreSelected runs because that method checks it; selectedIds is
     * added to, not reset, and the grid is not redrawn here.
     */
    public void setData(List<MarkQuestionModel.ListBean.ChildBeanX> questions, int questionNo, int markMode, int maxCount) {
        this.markMode = markMode;
        this.maxCount = maxCount;
        this.questions.clear();
        this.questions.addAll(questions);
        this.questionNo = questionNo;
        restoreSelected();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so events can arrive while the view is gone;
        // receiverEventBus checks adapter for null for that reason.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initAdapter();
    }

    private void initAdapter() {
        if (adapter == null) {
            adapter = new BaseAdapter() {

                @Override
                protected void bindItem(BaseViewHolder holder, int position) {
                    CircleTextView mAnswerTextView = holder.getView(R.id.tvAnswer);
                    TextView mScoreTextView = holder.getView(R.id.tvScore);
                    mAnswerTextView.setText(questions.get(position).getName().trim());

                    // Mode picks the cell color. For mode 3 the score strings are compared: empty
                    // gives green, "0" gives red, equal to the full score gives green, and
                    // anything else gives orange with the score label shown, e.g. full score "5"
                    // and student score "3" show orange with "3分".
                    switch (questions.get(position).getMode()) {
                        case 0: {
                            mAnswerTextView.setBackgroundColor(Color.parseColor("#CCCCCC"));       // 灰色
                            mScoreTextView.setVisibility(View.GONE);
                            break;
                        }

                        case 1: {
                            mAnswerTextView.setBackgroundColor(Color.parseColor("#11DB67"));       // 绿色
                            mScoreTextView.setVisibility(View.GONE);
                            break;
                        }

                        case 2: {
                            mAnswerTextView.setBackgroundColor(Color.parseColor("#FF3B30"));       // 红色
                            mScoreTextView.setVisibility(View.GONE);
                            break;
                        }

                        case 3: {
                            if (TextUtils.isEmpty(questions.get(position).getStudent_score())) {
                                mAnswerTextView.setBackgroundColor(Color.parseColor("#11DB67"));    // 绿色
                                mScoreTextView.setVisibility(View.GONE);
                            } else {
                                if (questions.get(position).getStudent_score().equals("0")) {          // 全错
                                    mAnswerTextView.setBackgroundColor(Color.parseColor("#FF3B30"));   // 红色
                                    mScoreTextView.setVisibility(View.GONE);
                                } else if (questions.get(position).getStudent_score().equals(questions.get(position).getScore())) {     // 满分
                                    mAnswerTextView.setBackgroundColor(Color.parseColor("#11DB67"));   // 绿色
                                    mScoreTextView.setVisibility(View.GONE);
                                } else {   // -- 部分对
                                    mAnswerTextView.setBackgroundColor(Color.parseColor("#FF9500"));    // 橙色
                                    mScoreTextView.setVisibility(View.VISIBLE);
                                }
                            }
                            // The label text is set for every mode-3 row, even when it stays
                            // hidden.
                            mScoreTextView.setText(questions.get(position).getStudent_score() + "分");
                            break;
                        }
                    }
                    // Every bind sets the cell width from createItemLayoutParams.
                    mAnswerTextView.setLayoutParams(createItemLayoutParams());
                }

                @Override
                public int getItemCount() {
                    return questions.size();
                }

                @Override
                protected int getViewType(int viewType) {
                    return R.layout.item_mark_answer_layout;
                }
            };

            // Four columns match the division by 4 in createItemLayoutParams.
            GridLayoutManager manager = new GridLayoutManager(getActivity(), 4);
            manager.setAutoMeasureEnabled(true);
            recyclerView.setLayoutManager(manager);

            recyclerView.setAdapter(adapter);
            if (modeListener != null) {
                adapter.setItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // In markMode 1 a tap first records the item's id; if that pushes the
                        // count past maxCount, the id is removed again and the tap is rejected.
                        // With maxCount 2 and two ids selected, a new id makes 3, which is
                        // maxCount + 1, so it is refused; tapping an already-selected id keeps the
                        // count at 2 and goes on.
                        if (markMode == 1) {
                            if (countSelected(position) >= maxCount + 1) {
                                removeSelected(questions.get(position).getId());
                                Toast.makeText(getActivity(), "超出选择数量", Toast.LENGTH_SHORT).show();
                                return;
                            } else {
                                questions.get(position).setSelected(true);
                            }
                        }
                        // A tap cycles grey to green, green to red and red back to green; a partly
                        // scored item (mode 3) keeps its mode and is only reported.
                        switch (questions.get(position).getMode()) {
                            case 0: {
                                questions.get(position).setMode(1);      // 绿色
                                break;
                            }
                            case 1: {        // 绿色
                                questions.get(position).setMode(2);      // 红色
                                break;
                            }
                            case 2: {
                                questions.get(position).setMode(1);      // 变为绿色
                                break;
                            }
                            case 3: {
                                break;
                            }
                        }
                        // The listener gets the mode after the change.
                        modeListener.onModeChanged(position, questionNo, questions.get(position).getMode());
                        adapter.notifyDataSetChanged();
                    }
                });
            }
            if (scoreListener != null) {
                adapter.setItemLongClickListener(new OnAnswerScoreListener() {
                    @Override
                    public void onItemLongClick(int position) {
                        // A long press applies the same selection limit, then hands off to
                        // scoreListener without changing the mode; scores are applied only in
                        // receiverEventBus.
                        if (markMode == 1) {
                            if (countSelected(position) >= maxCount + 1) {
                                removeSelected(questions.get(position).getId());
                                Toast.makeText(getActivity(), "超出选择数量", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        scoreListener.onScoreChanged(position, questionNo, questions.get(position).getMode());
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 创建布局Params (手动计算)
     */
    private RelativeLayout.LayoutParams createItemLayoutParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Cell width is (screen width − 50dp) / 4, e.g. a 1080px screen where 50dp is 150px gives
        // (1080 − 150) / 4 = 232px.
        params.width = (Utils.getScreenWidth(getActivity()) - Utils.dpToPx(getActivity(), 50f)) / 4;
        return params;
    }

    /**
     * 计算各个ViewPager下的已选个数
     */
    private int countSelected(int position) {
        // Both records and counts: adds the item's id if absent, then returns the size. The caller
        // undoes the add when the result exceeds maxCount.
        if (selectedIds.isEmpty()) {
            selectedIds.add(questions.get(position).getId());
        } else if (!selectedIds.contains(questions.get(position).getId())){
            selectedIds.add(questions.get(position).getId());
        }
        return selectedIds.size();
    }

    /**
     * Only in markMode 1, any item that already has a non-empty student score counts as selected;
     * ids already in the list are skipped.
     */
    private void restoreSelected() {
        if (markMode == 1) {
            for (int i = 0; i < questions.size(); i++) {
                if (!TextUtils.isEmpty(questions.get(i).getStudent_score())) {
                    if (!selectedIds.contains(questions.get(i).getId())) {
                        selectedIds.add(questions.get(i).getId());
                    }
                }
            }
        }
    }

    /**
     * get(i) is unboxed because id is an int, so values are compared rather than Integer
     * references.
     */
    private void removeSelected(int id) {
        if (!selectedIds.isEmpty() && selectedIds.contains(id)) {
            for (int i = 0; i < selectedIds.size(); i++) {
                if (selectedIds.get(i) == id) {
                    selectedIds.remove(i);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventMessage eventMessage) {
        // Applied only for code 2001 when this page is the visible one, so other instances ignore
        // the score.
        if (eventMessage.getCode() == 2001 && getUserVisibleHint()) {
            String score = eventMessage.getBundle().getString("score");
            int position = eventMessage.getBundle().getInt("position");
            if (markMode == 1) {     // 按选题评分模式
                // The "未选" marker clears the score, resets the item to grey and frees its
                // selection slot. Any other score marks the item selected and sets the mode by
                // string comparison: equal to the full score gives 1, "0" gives 2, anything else
                // gives 3. When the full score is itself "0", the first test wins and the mode is
                // 1.
                if (score.equals("未选")) {     // -- 未选时Tips的中文
                    questions.get(position).setStudent_score("");
                    questions.get(position).setMode(0);
                    questions.get(position).setSelected(false);
                    removeSelected(questions.get(position).getId());
                } else {
                    questions.get(position).setStudent_score(score);
                    questions.get(position).setSelected(true);
                    if (score.equals(questions.get(position).getScore())) {
                        questions.get(position).setMode(1); // 绿色
                    } else if (score.equals("0")) {
                        questions.get(position).setMode(2); // 红色
                    } else {
                        questions.get(position).setMode(3); // 部分对(橙色)
                    }
                }
            } else {   // 每小题评分模式
                // Per-item scoring uses the same score-to-mode mapping but leaves the selection
                // state alone.
                questions.get(position).setStudent_score(score);
                if (score.equals(questions.get(position).getScore())) {
                    questions.get(position).setMode(1); // 满分(绿色)
                } else if (score.equals("0")) {
                    questions.get(position).setMode(2); // 全错(红色)
                } else {
                    questions.get(position).setMode(3); // 部分对(橙色)
                }
            }
            // The adapter is null between onDestroyView and the next initAdapter, while events can
            // still arrive.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With the adapter dropped, the next onActivityCreated builds a new one and attaches it to
        // the new RecyclerView. selectedIds is rebuilt only by a later setData call.
        adapter = null;
        if (!selectedIds.isEmpty()) {
            selectedIds.clear();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Both callbacks get the item position, questionNo and the item's current mode.
     */
    public interface ModeListener {
        void onModeChanged(int position, int questionNo, int mode);
    }

    public interface ScoreListener {
        void onScoreChanged(int position, int questionNo, int mode);
    }
}
