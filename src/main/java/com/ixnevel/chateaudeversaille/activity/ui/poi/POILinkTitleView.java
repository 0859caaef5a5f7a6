/*
 * A bold 18sp heading that fills the width of a LinearLayout parent. Its padding is 16dp on three
 * sides and half that at the bottom, so it sits close to the links below.
 */
package com.ixnevel.chateaudeversaille.activity.ui.poi;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Heading of a place's list of links.
 */
public class POILinkTitleView extends AppCompatTextView {

    public POILinkTitleView(Context context) {
        super(context);
        // Converted from dp to pixels and truncated. At density 2.0 this is 32px, with a bottom of
        // 16px.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding / 2);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        setTypeface(getTypeface(), Typeface.BOLD);
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setData(String title) {
        setText(title);
    }
}
