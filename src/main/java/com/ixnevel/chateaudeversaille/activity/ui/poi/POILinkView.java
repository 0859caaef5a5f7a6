/*
 * A 16sp underlined link title that fills the width of a LinearLayout parent. Its padding is 16dp
 * on the sides and half that above and below, so links stack closely.
 */
package com.ixnevel.chateaudeversaille.activity.ui.poi;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * One link of a place: its title, underlined; the screen opens the link on a tap.
 */
public class POILinkView extends AppCompatTextView {

    public POILinkView(Context context) {
        super(context);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        setPadding(padding, padding / 2, padding, padding / 2);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // OR-ing keeps the paint flags already set and only adds underlining.
        setPaintFlags(getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setData(String title) {
        setText(title);
    }
}
