/*
 * An advice question row built on InfoAdviceSectionView that reuses its title view. setData
 * records the section name and FAQ entry. A tap sends both to the host Context if it implements
 * AdviceClickListener. setChecked marks the row checked when its entry's id matches the given one.
 */
package com.ixnevel.chateaudeversaille.activity.adapters.advice;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.ixnevel.chateaudeversaille.activity.model.advice.APIFaqEntry;

public class InfoAdviceItemView extends InfoAdviceSectionView {

    private String mWhichSection;
    private APIFaqEntry mAPIFaqEntry;

    public InfoAdviceItemView(Context context) { super(context); }
    public InfoAdviceItemView(Context context, AttributeSet attrs) { super(context, attrs); }
    public InfoAdviceItemView(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }


    public interface AdviceClickListener {
        void onAdviceClick(String whichSectionName, APIFaqEntry APIFaqEntry);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setClickable(true);
        setOnClickListener(v -> {
            if (getContext() != null && getContext() instanceof AdviceClickListener) {
                ((AdviceClickListener)getContext()).onAdviceClick(mWhichSection, mAPIFaqEntry);
            }
        });
    }

    public void setChecked(APIFaqEntry APIFaqEntry) {
        // Matching uses the id only. If no entry is bound yet, the row unchecks. When an entry is
        // bound, the argument must be non-null, because its id is read directly. The row and its
        // title get the same state, so they render together.
        if (mAPIFaqEntry != null && mAPIFaqEntry.getId() == APIFaqEntry.getId()) {
            setChecked(true);
            getTitle().setChecked(true);
        } else {
            setChecked(false);
            getTitle().setChecked(false);
        }
    }

    public void setData(String whichSectionName, APIFaqEntry APIFaqEntry) {
        mWhichSection = whichSectionName;
        mAPIFaqEntry = APIFaqEntry;
        // An empty or null question leaves the title's previous text in place.
        if (APIFaqEntry != null && !TextUtils.isEmpty(APIFaqEntry.getQuestion())) {
            getTitle().setText(APIFaqEntry.getQuestion());
        }
    }
}
