/*
 * Stand-in for bigkoo's Android-PickerView OptionsPicker: a View of up to three
 * android.widget.NumberPicker columns. With linkage the second column shows the list belonging to
 * the first column's item (and the third that of the first two), and is reset when that changes;
 * without linkage it always shows the first such list. A column with no list is hidden.
 */
package com.bigkoo.pickerview;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OptionsPicker extends LinearLayout {

    private final NumberPicker[] mWheels = new NumberPicker[3];
    private final String[] mLabels = new String[3];
    private final WheelOptions mWheelOptions = new WheelOptions();
    private List<?> mOptions1;
    private List<?> mOptions2;
    private List<?> mOptions3;
    private boolean mLinkage;

    public OptionsPicker(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < mWheels.length; i++) {
            final int col = i;
            NumberPicker wheel = new NumberPicker(context);
            wheel.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
            wheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    if (mLinkage) {
                        for (int c = col + 1; c < mWheels.length; c++) {
                            fill(c, 0);
                        }
                    }
                }
            });
            addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            mWheels[i] = wheel;
        }
    }

    public <T> void setPicker(ArrayList<T> options1, ArrayList<ArrayList<T>> options2,
                              ArrayList<ArrayList<ArrayList<T>>> options3, boolean linkage) {
        mOptions1 = options1;
        mOptions2 = options2;
        mOptions3 = options3;
        mLinkage = linkage;
        setSelectOptions(0, 0, 0);
    }

    /** Text shown after each item of a column; null for none. */
    public void setLabels(String label1, String label2, String label3) {
        mLabels[0] = label1;
        mLabels[1] = label2;
        mLabels[2] = label3;
        int[] current = mWheelOptions.getCurrentItems();
        setSelectOptions(current[0], current[1], current[2]);
    }

    public void setSelectOptions(int option1, int option2) {
        setSelectOptions(option1, option2, 0);
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        fill(0, option1);
        fill(1, option2);
        fill(2, option3);
    }

    public WheelOptions getWheelOptions() {
        return mWheelOptions;
    }

    public class WheelOptions {
        public int[] getCurrentItems() {
            return new int[]{mWheels[0].getValue(), mWheels[1].getValue(), mWheels[2].getValue()};
        }
    }

    /** The items of a column as the columns before it stand; null when the column is unused. */
    private List<?> items(int col) {
        if (col == 0) {
            return mOptions1;
        }
        Object list = col == 1 ? mOptions2 : mOptions3;
        for (int c = 0; c < col && list != null; c++) {
            List<?> outer = (List<?>) list;
            int index = mLinkage ? mWheels[c].getValue() : 0;
            list = index < outer.size() ? outer.get(index) : Collections.emptyList();
        }
        return (List<?>) list;
    }

    private void fill(int col, int selected) {
        NumberPicker wheel = mWheels[col];
        List<?> items = items(col);
        wheel.setVisibility(items == null ? GONE : VISIBLE);
        String[] values = new String[items == null || items.isEmpty() ? 1 : items.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = items == null || items.isEmpty() ? "" : items.get(i) + (mLabels[col] == null ? "" : mLabels[col]);
        }
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(values.length - 1);
        wheel.setDisplayedValues(values);
        wheel.setWrapSelectorWheel(false);
        wheel.setValue(Math.max(0, Math.min(selected, values.length - 1)));
    }
}
