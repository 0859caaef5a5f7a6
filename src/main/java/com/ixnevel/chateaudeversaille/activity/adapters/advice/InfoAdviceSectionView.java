/*
 * A checkable section row whose single title view is looked up after inflation. getTitle exposes
 * it, so subclasses such as InfoAdviceItemView can set its text and checked state.
 */
package com.ixnevel.chateaudeversaille.activity.adapters.advice;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.ixnevel.chateaudeversaille.activity.R;
import com.ixnevel.chateaudeversaille.activity.ui.CheckableFrameLayout;
import com.ixnevel.chateaudeversaille.activity.ui.CheckableTextView;

public class InfoAdviceSectionView extends CheckableFrameLayout {

    private CheckableTextView mTitle;

    public InfoAdviceSectionView(Context context) { super(context); }
    public InfoAdviceSectionView(Context context, AttributeSet attrs) { super(context, attrs); }
    public InfoAdviceSectionView(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }


    /**
     * Returns null until onFinishInflate has run.
     */
    public CheckableTextView getTitle() {
        return mTitle;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTitle = findViewById(R.id.title);
    }


    /**
     * An empty or null name keeps the current title text, so a rebound row may show an earlier
     * section name.
     */
    public void setData(String whichSectionName) {
        if (!TextUtils.isEmpty(whichSectionName)) {
            mTitle.setText(whichSectionName);
        }
    }
}
