/*
 * A section header in search results: once its text is set, a tap sends that text to the hosting
 * context when the context implements SectionClickListener.
 */
package com.ixnevel.chateaudeversaille.activity.adapters.search;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixnevel.chateaudeversaille.activity.R;

public class SearchSectionView extends FrameLayout {

    private TextView mGroupTitle;

    private String mData;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mGroupTitle = findViewById(R.id.group_title);

        setClickable(true);
        setOnClickListener(v -> {
            // Taps on a header whose string is null or empty are ignored, so the listener only
            // ever receives non-empty text.
            if (getContext() instanceof SectionClickListener && !TextUtils.isEmpty(mData)) {
                ((SectionClickListener) getContext()).onSearchSectionClick(mData);
            }
        });
    }

    public void setData(String pString) {
        mData = pString;
        // A null or empty string leaves the title that was shown before, while mData still becomes
        // empty, which makes the header ignore taps.
        if (!TextUtils.isEmpty(pString)) {
            mGroupTitle.setText(pString);
        }
    }

    public interface SectionClickListener {
        void onSearchSectionClick(String pData);
    }

    public SearchSectionView(Context context) {
        super(context);
    }

    public SearchSectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchSectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
