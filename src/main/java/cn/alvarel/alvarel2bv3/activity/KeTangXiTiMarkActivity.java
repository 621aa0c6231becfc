/*
 * Lets the user edit an exercise note of up to 1000 characters and hands the trimmed text back to
 * the caller as the "result" extra. initViews fills the editor from the "content" extra. A
 * TextLimitWatcher keeps the length capped and the remaining-count label current. Back asks for
 * confirmation before leaving without a result.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.widget.MessageDialog;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_ketangxitu_mark)
public class KeTangXiTiMarkActivity extends BaseActivity {
    @ViewById(R.id.content)
    EditText contentView;
    @ViewById(R.id.left)
    TextView limitHint;
    private String initialContent;
    private String hintText = "请输入习题备注...";

    @AfterViews
    void initViews() {
        initialContent = getIntent().getStringExtra("content");
        setCenterTitle("习题备注");
        setRightIcon("确定");
        setLeftIcon("取消");
        getLeftIcon().setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        limitHint.setText("还可以输1000字");
        // The watcher is attached before setText below, so initial content also passes through the
        // 1000-character cut and label update.
        contentView.addTextChangedListener(new TextLimitWatcher());
        if (TextUtils.isEmpty(initialContent))
            contentView.setHint(hintText);
        else {
            contentView.setText(initialContent);
            // Counts characters actually in the editor, not in initialContent, so the label
            // matches what is shown.
            if (contentView.getText().length() > 1000) {
                limitHint.setText("还可以输入0字");
            } else
                limitHint.setText("还可以输入" + (1000 - contentView.getText().length()) + "字");
        }
    }

    /**
     * Finishing here never calls setResult, so the caller receives RESULT_CANCELED and no "result"
     * extra.
     */
    @Override
    public void onBackPressed() {
        MessageDialog.builder(this)
                .setMessage("确定取消?")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton("取消")
                .create()
                .show();
    }

    /**
     * Whitespace-only input trims to empty and is rejected with a tip, leaving the screen open.
     */
    @Override
    public void menuClick(View view) {
        super.menuClick(view);
        String content = contentView.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            showTip(contentView, "内容不能为空");
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("result", content);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Enforces the cap after each edit instead of filtering input, so paste or setText can briefly
     * exceed it before being cut back.
     */
    private class TextLimitWatcher implements TextWatcher {
        private CharSequence lastText;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            lastText = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Example: pasting into 990 characters gives 1005, so the label shows 0 and characters
            // 1000 to 1004 are deleted. That deletion fires this method again at exactly 1000,
            // which takes the else branch and shows 1000 - 1000 = 0.
            if (s.length() > 1000) {
                limitHint.setText("还可以输入0字");
                s.delete(1000, s.length());
            } else
                limitHint.setText("还可以输入" + (1000 - s.length()) + "字");
        }
    }
}
