/*
 * Edits a lesson summary of up to 1000 characters and submits it to the "lesson_new/edit_summary"
 * route for the lesson id given in the arguments. A text watcher trims input past 1000 characters
 * and keeps the remaining-count label current. The hosting KetangDetailActivity pushes existing
 * text in through onSelected once this fragment registers as its listener. The commit button
 * rejects blank text and shows a waiting indicator during the request. On success it shows a
 * confirmation dialog that is built once and reused. The lazy-load hooks from the base class are
 * left empty.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.content.DialogInterface;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.activity.KetangDetailActivity;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.widget.MessageDialog;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_ketang_zongjie)
public class KeTangZongJieFragment extends BaseLazyFragment implements KetangDetailActivity.OnItemSelectedListener {

    @Override
    protected void onLazyLoad() {
    }

    @Override
    protected void onLazyResume() {

    }

    @Override
    protected void onLazyPause() {
    }

    @ViewById(R.id.zongjie_commit)
    Button commitButton;

    @ViewById(R.id.zongjie_left)
    TextView leftCountView;

    @ViewById(R.id.zongjie_content)
    EditText contentEdit;

    private MessageDialog dialog;
    private String summaryText;
    private String hint = "请输入课堂...";
    /**
     * onCreate always overwrites this default with the "lession_id" argument, which becomes null
     * when the argument is missing.
     */
    private String lessonId = "1";

    public static KeTangZongJieFragment_ newInstance(String lessonId) {
        Bundle args = new Bundle();
        // The key is spelled "lession_id" both here and in onCreate, and the two must stay
        // identical.
        args.putString("lession_id", lessonId);
        KeTangZongJieFragment_ fragment = new KeTangZongJieFragment_();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lessonId = getArguments().getString("lession_id");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        leftCountView.setText("还可以输1000字");
        // The watcher is added before any text is set, so text placed below also goes through the
        // 1000-character trimming.
        contentEdit.addTextChangedListener(new CharLimitWatcher());
        ((KetangDetailActivity)getActivity()).setListener(this);
        // summaryText is set only by onSelected, so this restores text the activity delivered
        // before the view was rebuilt; otherwise the hint is shown.
        if (TextUtils.isEmpty(summaryText)) {
            contentEdit.setHint(hint);
        } else {
            contentEdit.setText(summaryText);
            // The remaining count is 1000 minus the length, floored at 0; 250 characters show 750
            // left.
            if (contentEdit.getText().length() > 1000) {
                leftCountView.setText("还可以输入0字");
            } else {
                leftCountView.setText("还可以输入" + (1000 - contentEdit.getText().length()) + "字");
            }
        }
        commitButton.setClickable(true);
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelectChanged();
            }
        });
    }

    /**
     * Blank or whitespace-only text is refused with a snackbar and no request is sent; otherwise
     * the trimmed text is submitted.
     */
    private void onSelectChanged() {
        String content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            showSnackbar(contentEdit, "提交内容不能为空");
            return;
        }
        submitSummary(content);
    }

    @Override
    public void onSelected(String content) {
        this.summaryText = content;
        contentEdit.setText(summaryText);
        if (contentEdit.getText().length() > 1000) {
            leftCountView.setText("还可以输入0字");
        } else {
            leftCountView.setText("还可以输入" + (1000 - contentEdit.getText().length()) + "字");
        }
    }

    private void submitSummary(final String content) {
        // The waiting indicator is dismissed in the callback's onAfter.
        showWaiting();
        RequestFactory.createRoutedRequest(getActivity(), "13/", "lesson_new/edit_summary")
                .addParams("lesson_id", lessonId)
                .addParams("summary", content)
                .addHeader("k12av", "1.1")
                .execute(new NormalCallBack<ws_ret>() {
                    @Override
                    public void onSuccess(ws_ret wsRet) {
                        handleSubmitSuccess(wsRet);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        dismissProgress();
                    }

                    @Override
                    public void onFail(ws_ret wsRet) {
                        showSnackbar(contentEdit, wsRet.getMsg());
                    }

                    public void handleSubmitSuccess(ws_ret wsRet) {
                        // the dialog is built once and reused for later submissions
                        if (null == dialog) {
                            dialog = new MessageDialog(getActivity());
                            dialog.setMessage("提交成功");
                            dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.create();
                        }
                        dialog.show();
                    }
                });
    }

    // limits the summary to 1000 characters and shows how many are left
    private class CharLimitWatcher implements TextWatcher {
        /**
         * Text reference captured in beforeTextChanged; its length decides whether trimming is
         * needed.
         */
        private CharSequence currentText;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            currentText = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Over the limit, the excess just before the cursor is removed. With 1005 characters
            // and the cursor at 300, characters 295 to 299 go. If the cursor is too near the
            // start, the first excess characters go instead; for example, a cursor at 2 with an
            // excess of 5 removes characters 0 to 4.
            if (currentText.length() > 1000) {
                leftCountView.setText("还可以输入0字");
                int end = contentEdit.getSelectionEnd();
                int start = end - (s.length() - 1000);
                if (start < 0) {
                    start = 0;
                    end = s.length() - 1000;
                }
                // The watcher removes itself while it deletes and resets the text, so these
                // changes do not call it again, and it adds itself back at the end.
                contentEdit.removeTextChangedListener(this);
                s.delete(start, end);
                // The caret position read after the delete is put back once setText has replaced
                // the content, so the caret stays where the deletion left it.
                int tempSelection = contentEdit.getSelectionStart();
                contentEdit.setText(s);
                contentEdit.setSelection(tempSelection);
                contentEdit.addTextChangedListener(this);
            } else {
                leftCountView.setText("还可以输入" + (1000 - currentText.length()) + "字");
            }
        }
    }
}
