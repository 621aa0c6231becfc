/*
 * Lets the user choose a scoring mode (0 or 1) and a step value from a fixed list, then saves both
 * and hands them back to the calling screen. On start the stored mode and step are read, the
 * option list is built, the two mode tabs are marked and the horizontal list is set up. The list
 * highlights the option equal to the current step, coloured by mode, and a tap changes the step
 * only in mode 1. Finishing stores both values under the keys they were read from and returns them
 * as result extras; going back leaves without either.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.utils.PrefsUtils;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 打分设置
 */

@EActivity(R.layout.activity_dafen_shezhi)
public class DaFenSheZhiActivity extends BaseActivity {

    @ViewById(R.id.recycler)
    RecyclerView recyclerView;
    @ViewById(R.id.jianpan)
    TextView jianpanView;
    @ViewById(R.id.kuaijie)
    TextView kuaijieView;

    private BaseAdapter adapter;

    private ArrayList<String> scoreOptions;

    /**
     * Compared by exact float equality with each parsed option to choose the highlighted item, so
     * a stored value outside the list highlights nothing.
     */
    private float scoreStep;

    private int selectedIndex = 0;

    private int scoreType = 0;//打分方式  默认0 键盘  1快捷

    @AfterViews
    void initAfterViews() {
        // When nothing is stored, the mode falls back to 1 and the step to 1.0.
        scoreType = PrefsUtils.getInt(DaFenSheZhiActivity.this, "type",1);
        scoreStep = PrefsUtils.getFloat(DaFenSheZhiActivity.this, "buchang",1.0F);
        // Options must exist before the list is set up because the adapter's item count reads
        // them, and the mode must be loaded before the tabs are marked.
        initScoreOptions();
        updateTabIcons();
        initRecycler();
    }

    /**
     * Any mode other than 0 marks the second tab as selected.
     */
    private void updateTabIcons()
    {
        if(scoreType == 0){
            jianpanView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.dafen_select),null,null,null);
            kuaijieView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.dafen_unselect),null,null,null);
        }else{
            kuaijieView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.dafen_select),null,null, null);
            jianpanView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.dafen_unselect),null,null, null);
        }
    }

    /**
     * Kept as strings so they display as written; each is parsed back to a float when bound, so
     * "0.5" matches a step of 0.5.
     */
    private void initScoreOptions() {
        scoreOptions = new ArrayList<>();
        scoreOptions.add("1");
        scoreOptions.add("2");
        scoreOptions.add("3");
        scoreOptions.add("4");
        scoreOptions.add("5");
        scoreOptions.add("0.5");
    }

    private void initRecycler() {
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        manager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(manager);
        adapter = new BaseAdapter() {
            @Override
            protected int getViewType(int position) {
                return R.layout.item_dafen_set;
            }

            @Override
            protected void bindItem(BaseViewHolder holder, int position) {
                TextView view = (TextView) holder.getView(R.id.text);
                view.setText(scoreOptions.get(position));

                // Mode 0 marks the matching item light grey and mode 1 a darker colour, all others
                // white; with step 0.5 in mode 1, only the sixth item is dark.
                if(scoreType == 0)
                {
                    if (Float.parseFloat(scoreOptions.get(position)) == scoreStep) {
                        view.setBackgroundColor(getResources().getColor(R.color._f1f1f1));
                    } else {
                        view.setBackgroundColor(getResources().getColor(R.color._FFFFFF));
                    }
                }
                else
                {
                    if (Float.parseFloat(scoreOptions.get(position)) == scoreStep) {
                        view.setBackgroundColor(getResources().getColor(R.color._125688));
                    } else {
                        view.setBackgroundColor(getResources().getColor(R.color._FFFFFF));
                    }

                }

            }

            @Override
            public int getItemCount() {
                return scoreOptions.size();
            }
        };
        recyclerView.setAdapter(adapter);
        // Taps in mode 0 are ignored, so the step can only be changed in mode 1. Setting the step
        // after the refresh request still shows the new value, because the rebind runs on a later
        // layout pass.
        adapter.setItemClickListener(position -> {
            if(scoreType == 1)
            {
                selectedIndex = position;
                adapter.notifyDataSetChanged();
                scoreStep = Float.parseFloat(scoreOptions.get(position));
            }
        });
    }

    @Click({R.id.kuaijie, R.id.jianpan, R.id.finish_set, R.id.back})
    void onButtonClick(View v) {
        switch (v.getId())
        {
            case R.id.jianpan:
                // Switching mode leaves the step unchanged and only re-colours the existing
                // highlight.
                jianpanView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.dafen_select),null,null,null);
                kuaijieView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.dafen_unselect),null,null, null);
                scoreType = 0;
                adapter.notifyDataSetChanged();
                break;
            case R.id.kuaijie:
                kuaijieView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.dafen_select),null,null, null);
                jianpanView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.dafen_unselect),null,null,null);
                scoreType = 1;
                adapter.notifyDataSetChanged();
                break;
            case R.id.finish_set:
                // Written under the same keys read at startup, and also put in the result so the
                // caller gets them directly.
                PrefsUtils.putFloat2(DaFenSheZhiActivity.this,"buchang",scoreStep);
                PrefsUtils.putInt2(DaFenSheZhiActivity.this,"type",scoreType);
                Intent intent = new Intent();
                intent.putExtra("type",scoreType);
                intent.putExtra("buchang",scoreStep);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
           // Leaves without saving or setting a result, so changes made here are discarded.
           case R.id.back:
               finish();
               break;
        }
    }
}
