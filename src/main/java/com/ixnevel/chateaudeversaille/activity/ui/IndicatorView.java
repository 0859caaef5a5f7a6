package com.ixnevel.chateaudeversaille.activity.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Shows the digits typed on the station number pad, one slot per digit: typed digits, then a
 * dash for each slot left.
 */
public class IndicatorView extends AppCompatTextView {

    private static final int DEFAULT_LENGTH = 4;

    private int mLength = DEFAULT_LENGTH;

    public IndicatorView(Context context) {
        super(context);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The number of digits a station number may have.
     */
    public int getLength() {
        return mLength;
    }

    public void update(String digits) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < mLength; i++) {
            if (i > 0) {
                text.append(' ');
            }
            text.append(i < digits.length() ? digits.charAt(i) : '–');
        }
        setText(text);
    }
}
