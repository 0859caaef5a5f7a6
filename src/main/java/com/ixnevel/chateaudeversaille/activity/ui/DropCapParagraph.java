/*
 * Displays a paragraph whose first character is enlarged 2.5 times and bold. The style comes from
 * spans on a trimmed copy of the text. The paragraph size is set in sp through
 * setParagraphTextSize. The drop cap follows that size because its span is relative to it.
 */
package com.ixnevel.chateaudeversaille.activity.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Paragraph whose first letter is drawn as a large capital. Its text size follows the
 * accessibility setting through {@link #setParagraphTextSize(int)}.
 */
public class DropCapParagraph extends AppCompatTextView {

    /**
     * Relative to the paragraph size: at 16sp the first letter is drawn at 40sp.
     */
    private static final float DROP_CAP_SCALE = 2.5f;

    public DropCapParagraph(Context context) {
        super(context);
    }

    public DropCapParagraph(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DropCapParagraph(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setText(String text) {
        // Empty or null text is passed through unstyled, with nothing to span.
        if (TextUtils.isEmpty(text)) {
            super.setText(text);
            return;
        }
        // Trimming puts a real letter, not a space or newline, at index 0; for example, " Louis"
        // becomes "Louis" with "L" enlarged.
        String trimmed = text.trim();
        SpannableString spannable = new SpannableString(trimmed);
        // All-whitespace input trims to an empty string, and a span over 0..1 on it would throw,
        // so it is shown empty with no spans.
        if (trimmed.length() > 0) {
            spannable.setSpan(new RelativeSizeSpan(DROP_CAP_SCALE), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        super.setText(spannable);
    }

    /**
     * Size in sp.
     */
    public void setParagraphTextSize(int size) {
        // Sp units scale with the user's font-size setting.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }
}
