/*
 * Lets the user pick when answers are revealed and returns the choice at once. The incoming
 * "show_type" preselects a radio button, and checking a button stores its code and finishes with
 * both the code and a display string.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.content.Intent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_answer_show_time)
public class AnswerShowTimeActivity extends BaseActivity {
    @ViewById(R.id.rb_student_compelet)
    RadioButton studentCompleteButton;

    @ViewById(R.id.rb_lainxi_end)
    RadioButton practiceEndButton;

    @ViewById(R.id.rg_list)
    RadioGroup radioGroup;

    private int showType;

    @AfterViews
    void init() {
        setCenterTitle("答案显示时间");
        initRadioGroup();
    }

    private void initRadioGroup(){
        // With the default -1, or any code other than 0 or 1, neither button is preselected.
        showType = getIntent().getIntExtra("show_type",-1);

        if(showType==0){
            practiceEndButton.setChecked(true);
        }else if(showType==1){
            studentCompleteButton.setChecked(true);
        }

        // The listener is attached after preselection, so the setChecked calls above do not
        // trigger returnResult and close the screen.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.rb_student_compelet:
                        showType = 1;
                        returnResult();
                        break;
                    case R.id.rb_lainxi_end:
                        showType = 0;
                        returnResult();
                        break;
                }
            }
        });
    }

    private void returnResult(){
        Intent intent = new Intent();
        intent.putExtra("show_type",showType);

        // Any code other than 0 gets the second text, though only 0 and 1 are ever set here.
        if(showType==0){
            intent.putExtra("show_string","练习结束后显示");
        }else{
            intent.putExtra("show_string","学生做完立即出现");
        }

        setResult(RESULT_OK,intent);
        finish();
    }
}
