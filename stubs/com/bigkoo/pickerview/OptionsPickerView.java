/* Stand-in for the com.bigkoo Android-PickerView library (not served by any registry): small replacement with the
   members this app calls, not the real library. One wheel of options. */
package com.bigkoo.pickerview;

import android.content.Context;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.view.BasePickerView;

import java.util.ArrayList;

public class OptionsPickerView<T> extends BasePickerView {

    private final NumberPicker optionsPicker;
    private ArrayList<T> optionsItems = new ArrayList<>();
    private boolean cyclic = true;
    private OnOptionsSelectListener optionsSelectListener;

    public OptionsPickerView(Context context) {
        super(context);
        optionsPicker = addPicker();
        optionsPicker.setMinValue(0);
    }

    public void setPicker(ArrayList<T> optionsItems) {
        this.optionsItems = optionsItems == null ? new ArrayList<T>() : optionsItems;
        String[] values = new String[Math.max(1, this.optionsItems.size())];
        values[0] = "";
        for (int i = 0; i < this.optionsItems.size(); i++) {
            values[i] = String.valueOf(this.optionsItems.get(i));
        }
        optionsPicker.setDisplayedValues(null);
        optionsPicker.setValue(0);
        optionsPicker.setMaxValue(values.length - 1);
        optionsPicker.setDisplayedValues(values);
        optionsPicker.setWrapSelectorWheel(cyclic);
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        optionsPicker.setWrapSelectorWheel(cyclic);
    }

    public void setSelectOptions(int option1) {
        optionsPicker.setValue(option1);
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener optionsSelectListener) {
        this.optionsSelectListener = optionsSelectListener;
    }

    @Override
    protected void onConfirm() {
        if (optionsSelectListener != null && !optionsItems.isEmpty()) {
            // The second and third indices are always 0 because this stub has one wheel; the
            // library's setPicker can also take second and third option lists and reports the
            // selected index of each wheel.
            optionsSelectListener.onOptionsSelect(optionsPicker.getValue(), 0, 0);
        }
    }

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }
}
