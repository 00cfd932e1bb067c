package org.altavo.android.ui;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.TextView;

public class TextViewHelper {
    private TextViewHelper(){
    }

    public static int getTextAsInt(TextView textView){
        String textStr = textView.getText().toString();
        // Empty text gives 0. Any other non-numeric text throws NumberFormatException.
        return textStr.equals("") ? 0 : Integer.valueOf(textStr);
    }


    /**
     * Rejects edits that would leave a number outside the min/max range. The default range is 0 to
     * Integer.MAX_VALUE.
     */
    public static class RangeIntegerInputFilter implements InputFilter {
        private int min;
        private int max;

        public RangeIntegerInputFilter() {
            min = 0;
            max = Integer.MAX_VALUE;
        }

        public RangeIntegerInputFilter(int min, int max) {
            this.min = min;
            this.max = max;
        }

        public void setMin(int min) {
            this.min = min;
        }

        public void setMax(int max) {
            this.max = max;
        }

        // Returns null to accept the input unchanged, or "" to reject it
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            String str = null;
            String text = null;
            try {
                // Blocks a leading zero typed at the start of the field.
                if (dstart == 0 && source.equals("0")) {
                    str = "";
                } else {
                    // Builds the text the field would hold after the edit. With dest "12", dstart
                    // = dend = 1 and source "5", this gives "152".
                    text = dest.toString().substring(0, dstart) + source.toString() + dest.toString().substring(dend);
                    int value = Integer.parseInt(text);
                    boolean isInRange;
                    // The bounds may be given in either order
                    if (max > min) {
                        isInRange = value >= min && value <= max;
                    } else {
                        isInRange = value >= max && value <= min;
                    }
                    if (!isInRange) {
                        str = "";
                    }
                }
            } catch (NumberFormatException e) {
                if (text != null && text.matches("[-+]?\\d+")) {
                    str = "";
                }
            }
            // Text that does not parse, such as an empty field after deletion, leaves str null, so
            // the edit is accepted. A number beyond int range is rejected.
            return str;
        }

    }

}
