/*
 * Edits a vote, made up of a list of option texts and a maximum number of choices. The entity
 * comes from the "entity" intent extra, or is replaced by a default with two empty options. The
 * RecyclerView adapter shows one editable row per option plus a trailing add row, and text edits
 * go straight into the shared voteEntity. The type row and the done button both route through
 * onClick. Submitting validates the entity and returns it under the same "entity" key with
 * RESULT_OK.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.response.JiaXiaoPublishModel;
import cn.alvarel.alvarel2bv3.widget.IconTextView;

import com.bigkoo.pickerview.OptionsPickerView;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_vote)
public class VoteActivity extends BaseActivity implements View.OnClickListener {

    @ViewById(R.id.vote_recyclerview)
    RecyclerView voteList;

    /**
     * Shared model, edited in place by the adapter, the text watchers, the picker and submitVote.
     * loadVoteEntity replaces this initial instance.
     */
    JiaXiaoPublishModel.VoteEntity voteEntity = new JiaXiaoPublishModel.VoteEntity();
    @ViewById(R.id.vote_choose_type)
    RelativeLayout typeChooser;
    @ViewById(R.id.vote_choose_type_value)
    TextView typeValueText;

    /**
     * Created once by setupList; later calls to setupList only refresh it.
     */
    private MyAdapter adapter;

    @AfterViews
    public void initViews() {

        setupTopBar();
        voteEntity.setmMaxCount(1);

        typeChooser.setClickable(true);
        typeChooser.setOnClickListener(this);

        // Loading must come before setupList, because the list and the type label both read the
        // loaded entity.
        loadVoteEntity();
        setupList();
    }

    private void setupTopBar() {
        // The right "done" text is wired to this activity's onClick, which leads to submitVote.
        // The left text only gets its label and color here.
        setCenterTitle("投票");
        setRightIcon("完成");
        getLeftIcon().setText("取消");
        getLeftIcon().setTextColor(getResources().getColor(R.color.red1));
        getRightIcon().setTextColor(getResources().getColor(R.color.red1));
        getRightIcon().setClickable(true);
        getRightIcon().setOnClickListener(this);
        getLeftIcon().setTextColor(getResources().getColor(R.color.red1));
        getCenterTitle().setTextColor(getResources().getColor(R.color.font_color));
        RelativeLayout topbar = (RelativeLayout) findViewById(R.id.all_topbar);
        topbar.setBackgroundColor(getResources().getColor(R.color.white));
    }

    private void loadVoteEntity() {
        voteEntity = (JiaXiaoPublishModel.VoteEntity) getIntent().getExtras().getSerializable("entity");
        // An entity with no options is treated like a missing one. The fallback has max count 1
        // and options numbered 1 and 2, the minimum that submitVote and the delete button accept.
        if (voteEntity == null
                || voteEntity.getmVoteContents() == null
                || voteEntity.getmVoteContents().size() == 0) {
            voteEntity = new JiaXiaoPublishModel.VoteEntity();
            voteEntity.setmMaxCount(1);
            for (int i=0; i<2; i++) {
                JiaXiaoPublishModel.VoteEntity.VoteContentEntity newEntity = new JiaXiaoPublishModel.VoteEntity.VoteContentEntity();
                newEntity.setNumber(i+1);
                voteEntity.getmVoteContents().add(newEntity);
            }
        }
    }

    private void setupList() {
        // Passing maxCount - 1 round-trips through setMaxChoice, which adds 1 back. The count is
        // unchanged but the type label is refreshed. For example, a loaded count of 3 gives
        // position 2, and the label shows up to 3.
        setMaxChoice(voteEntity.getmMaxCount() - 1);

        if (adapter == null) {
            adapter = new MyAdapter();
            final LinearLayoutManager layoutManager = new LinearLayoutManager(this
                    , LinearLayoutManager.VERTICAL
                    , false);
            layoutManager.setAutoMeasureEnabled(true);
            voteList.setLayoutManager(layoutManager);
            voteList.setHasFixedSize(true);
            voteList.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        // The keyboard is hidden before the picker opens or the screen submits, so it does not
        // stay over the dialog or the closing screen.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        switch (view.getId()) {
            case R.id.vote_choose_type:
                imm.hideSoftInputFromWindow(view.getWindowToken(),0);
                showTypePicker();
                break;
            case R.id.topbar_right_icon:
                imm.hideSoftInputFromWindow(view.getWindowToken(),0);
                submitVote();
                break;
            default:
                break;
        }
    }

    private void submitVote() {
        // Checks run in order and stop at the first failure, with a message shown on the list. The
        // max count must not exceed the option count, at least two options must exist, and every
        // option text must be non-blank after trimming.
        if (voteEntity.getmMaxCount() > voteEntity.getmVoteContents().size()) {
            showMessage(voteList, "最多选项不能比投票个数大");
            return;
        }
        if (voteEntity.getmVoteContents().size() < 2) {
            showMessage(voteList, "至少要存在两条投票");
            return;
        }
        for (int i=0; i<voteEntity.getmVoteContents().size(); i++) {
            if (TextUtils.isEmpty(voteEntity.getmVoteContents().get(i).getContent().trim())) {
                showMessage(voteList, "有选项没有设置具体内容");
                return;
            }
        }
        Intent re = new Intent();
        re.putExtra("entity", voteEntity);
        setResult(RESULT_OK, re);
        finish();
    }

    private void showTypePicker() {
        OptionsPickerView<String> pickerView = new OptionsPickerView<String>(
                this);
        ArrayList<String> selects = new ArrayList<>();

        // Option i (counting from 1) becomes picker index i-1. Index 0 is single choice and the
        // others read "up to i". For example, three options give three entries, and picking index
        // 2 leads to max count 3.
        for (int i=1; i<=voteEntity.getmVoteContents().size(); i++) {
            if (i == 1) {
                selects.add("单选");
            } else {
                selects.add("最多选" + i + "项");
            }
        }
        pickerView.setPicker(selects);
        pickerView.setCyclic(false);
        // Preselects the current count by turning the 1-based count into the picker's 0-based
        // index.
        pickerView.setSelectOptions(voteEntity.getmMaxCount() - 1);
        pickerView.show();
        pickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int option1, int option2, int option3) {
                setMaxChoice(option1);
            }
        });
    }

    private void setMaxChoice(int optionPosition) {
        // The count is stored 1-based from a 0-based position, so position 0 means single choice.
        voteEntity.setmMaxCount(optionPosition + 1);
        if (voteEntity.getmMaxCount() == 1) {
            typeValueText.setText("单选");
        } else {
            typeValueText.setText("最多选"+voteEntity.getmMaxCount()+"项");
        }
    }

    class MyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            // The one extra row past the options is the add row.
            return voteEntity.getmVoteContents().size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 1 is an option row. Type 2 is the add row, at the index equal to the option
            // count.
            if (position < voteEntity.getmVoteContents().size()) {
                return 1;
            } else {
                return 2;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 1) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vote, parent, false);
                // Each option holder gets its own watcher. It is attached once in the holder
                // constructor and retargeted on each bind through setPosition.
                return new ViewHolder(v, new ContentTextWatcher());
            } else {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vote_add, parent, false);
                return new ViewHolder2(v);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (position < voteEntity.getmVoteContents().size()) {
                final ViewHolder vHolder = (ViewHolder) holder;

                ((ViewHolder) holder).contentWatcher.setPosition(position);

                vHolder.contentEdit.setText(voteEntity.getmVoteContents().get(position).getContent());

                vHolder.deleteButton.setClickable(true);
                // Display numbers come from the row position, so they stay consecutive after a
                // delete whatever number each entry has stored.
                vHolder.numberText.setText((position + 1) + ".");
                vHolder.numberText.setTextColor(getResources().getColor(R.color.font_color));
                vHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Deleting keeps at least two options. The removed index is the position
                        // captured at bind time, and the full refresh rebinds every row so later
                        // listeners capture the shifted positions. The max count resets to single
                        // choice so it cannot exceed the smaller option count.
                        if (voteEntity.getmVoteContents().size() > 2) {
                            voteEntity.getmVoteContents().remove(position);
                            adapter.notifyDataSetChanged();
                            setMaxChoice(0);
                        } else {
                            showMessage(voteList, "至少两项");
                        }
                    }
                });
            } else {
                ViewHolder2 vHolder = (ViewHolder2) holder;
                // Adding is allowed below 20 options. At 20, the add row is greyed out and
                // unclickable until a delete triggers a rebind.
                if (voteEntity.getmVoteContents().size() < 20) {
                    vHolder.addText.setTextColor(getResources().getColor(R.color.red1));
                    vHolder.itemView.setClickable(true);
                    vHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Appends at the end with number size+1 and empty text. For example,
                            // with 3 options the new entry is number 4.
                            voteEntity.getmVoteContents().add(voteEntity.getmVoteContents().size()
                                    , new JiaXiaoPublishModel.VoteEntity.VoteContentEntity(voteEntity.getmVoteContents().size()+1, ""));
                            adapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    vHolder.itemView.setClickable(false);
                    vHolder.addText.setTextColor(getResources().getColor(R.color.text_color));
                }
            }
        }

        /**
         * Holds one option row's text field, delete button and number label, plus the watcher
         * attached to that text field.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            public EditText contentEdit;
            private IconTextView deleteButton;
            private TextView numberText;
            public ContentTextWatcher contentWatcher;
            public ViewHolder(View itemView, ContentTextWatcher contentWatcher) {
                super(itemView);
                contentEdit = (EditText) itemView.findViewById(R.id.item_vote_content);
                this.contentWatcher = contentWatcher;
                this.deleteButton = (IconTextView) itemView.findViewById(R.id.item_vote_delete);
                this.numberText = (TextView) itemView.findViewById(R.id.item_vote_content_number);
                contentEdit.addTextChangedListener(contentWatcher);
            }
        }

        /**
         * Holder for the add row. It keeps its own itemView reference alongside the inherited one.
         */
        class ViewHolder2 extends RecyclerView.ViewHolder {
            private TextView addText;
            private View itemView;
            public ViewHolder2(View itemView) {
                super(itemView);
                this.addText = (TextView) itemView.findViewById(R.id.item_vote_add_text);
                this.itemView = itemView;
            }
        }

        /**
         * Writes every text change into the option at its current position. The entity therefore
         * always holds the latest typed text without a separate save step.
         */
        private class ContentTextWatcher implements TextWatcher {
            private int position;

            public void setPosition(int position) {
                this.position = position;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                voteEntity.getmVoteContents().get(position).setContent(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        }
    }
}
