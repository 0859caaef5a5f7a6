/*
 * Text view that shifts its drawn text down by the gap between line height and text size before
 * the normal draw.
 */
package com.ixnevel.chateaudeversaille.activity.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Workaround to draw text from the bottom, for AppCompatTextView
 */
class BottomAlignedCompatTextView extends AppCompatTextView {

    public BottomAlignedCompatTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomAlignedCompatTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // For example, a line height of 24 and a text size of 18 move the canvas down 6 pixels. If
        // the line height is smaller than the text size, the shift goes up instead.
        canvas.translate(0, this.getLineHeight() - getTextSize());
        super.onDraw(canvas);
    }
}
