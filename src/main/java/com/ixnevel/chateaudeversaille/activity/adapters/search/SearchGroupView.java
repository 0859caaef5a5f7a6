/*
 * A search result row for a group: setData keeps the group and writes its title and area title. A
 * tap passes the kept group to the hosting context when that context implements
 * GroupClickListener.
 */
package com.ixnevel.chateaudeversaille.activity.adapters.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnevel.chateaudeversaille.activity.R;
import com.ixnevel.chateaudeversaille.activity.model.group.APIGroup;

public class SearchGroupView extends LinearLayout {

    private TextView mGroupTitle;
    private TextView mZone;

    private APIGroup mAPIGroup;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Both text views are found here, so setData works only after inflation.
        mGroupTitle = findViewById(R.id.group_title);
        mZone = findViewById(R.id.group_zone);

        // Without this the row would not take taps itself; the listener reports whatever group the
        // last setData stored, which may be null.
        setClickable(true);
        setOnClickListener(v -> {
            if (getContext() != null && getContext() instanceof GroupClickListener) {
                ((GroupClickListener) getContext()).onGroupClick(mAPIGroup);
            }
        });
    }

    public void setData(APIGroup pGroup) {
        mAPIGroup = pGroup;
        // A null group leaves the text the view showed before. This
        // matters when the row is reused.
        if (pGroup != null) {
            mGroupTitle.setText(pGroup.getTitle());
            if (pGroup.getArea() != null) {
                mZone.setText(pGroup.getArea().getTitle());
            } else {
                // A group with no area clears the zone, so a reused row does not keep the previous
                // group's area.
                mZone.setText("");
            }
        }
    }

    public interface GroupClickListener {
        void onGroupClick(APIGroup pGroup);
    }

    public SearchGroupView(Context context) {
        super(context);
    }

    public SearchGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
