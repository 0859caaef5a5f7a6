/*
 * A row that shows the title of one APIAccessLink. A tap passes the bound link to the hosting
 * Context when that Context implements LinkClickListener, so there is no registration step.
 * setData must follow inflation, since it writes into the title view found in onFinishInflate.
 */
package com.ixnevel.chateaudeversaille.activity.adapters.access.detail;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.ixnevel.chateaudeversaille.activity.R;
import com.ixnevel.chateaudeversaille.activity.model.access.APIAccessLink;
import com.ixnevel.chateaudeversaille.activity.ui.VectorDrawableCompatTextView;

public class ADLinkView extends FrameLayout {

    private com.ixnevel.chateaudeversaille.activity.ui.VectorDrawableCompatTextView mTitle;

    private APIAccessLink APIAccessLink;

    public ADLinkView(Context context) { super(context); }
    public ADLinkView(Context context, AttributeSet attrs) { super(context, attrs); }
    public ADLinkView(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

    public interface LinkClickListener {
        void onAccessUrlClick(APIAccessLink APIAccessLink);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTitle = findViewById(R.id.title);

        setClickable(true);
        // The link is read when the tap happens, so a tap before setData passes null. Only
        // getContext() itself is tested for the interface, not any context it wraps.
        setOnClickListener(v -> {
                if (getContext() != null && getContext() instanceof LinkClickListener) {
                    ((LinkClickListener)getContext()).onAccessUrlClick(APIAccessLink);
                }
        });
    }

    public void setData(APIAccessLink APIAccessLink) {
        this.APIAccessLink = APIAccessLink;
        // The link is stored even when null. The title is only replaced for a non-empty title, so
        // a rebound row may keep an earlier title.
        if (APIAccessLink != null && !TextUtils.isEmpty(APIAccessLink.getTitle())) {
                mTitle.setText(APIAccessLink.getTitle());
        }
    }

}
