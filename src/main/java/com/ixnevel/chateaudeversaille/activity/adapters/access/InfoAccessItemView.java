/*
 * Binds one access to a row: setData keeps the APIAccess and fills the image, title and optional
 * subtitle. setChecked(APIAccess) compares ids with the kept access. The click listener, set once
 * the layout is inflated, reads that same kept access. So a row reports taps and shows as checked
 * only after setData has given it a non-null access.
 */
package com.ixnevel.chateaudeversaille.activity.adapters.access;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnevel.chateaudeversaille.activity.R;
import com.ixnevel.chateaudeversaille.activity.model.access.APIAccess;
import com.ixnevel.chateaudeversaille.activity.ui.CheckableLinearLayout;
import com.ixnevel.chateaudeversaille.activity.ui.CheckableTextView;

import app.imageloader.ImageLoader;

/**
 * One way to get there (item_info_access_item): picture, title and subtitle. Checked when it is
 * the access shown beside the list (tablet). A tap is reported to the host Context when it
 * implements OnAccessClickListener.
 */
public class InfoAccessItemView extends CheckableLinearLayout {

    public interface OnAccessClickListener {
        void onAccessClick(APIAccess access);
    }

    private ImageView mThumbnail;
    private CheckableTextView mTitle;
    private TextView mSubtitle;
    private APIAccess mAccess;

    public InfoAccessItemView(Context context) { super(context); }

    public InfoAccessItemView(Context context, AttributeSet attrs) { super(context, attrs); }

    public InfoAccessItemView(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mThumbnail = findViewById(R.id.thumbnail);
        mTitle = findViewById(R.id.title);
        mSubtitle = findViewById(R.id.subtitle);
        setClickable(true);
        // A click is ignored until setData has run with a non-null access. It is also ignored when
        // the view's Context does not implement OnAccessClickListener.
        setOnClickListener(v -> {
            if (mAccess != null && getContext() instanceof OnAccessClickListener) {
                ((OnAccessClickListener) getContext()).onAccessClick(mAccess);
            }
        });
    }

    public void setData(APIAccess access) {
        mAccess = access;
        // A null access only clears mAccess and leaves the views unchanged, so later clicks are
        // dropped and setChecked reports unchecked.
        if (access == null) {
            return;
        }
        ImageLoader.INSTANCE.loadImage(getContext(), mThumbnail, access.getImageURLString());
        mTitle.setText(access.getTitle());
        mSubtitle.setText(access.getSubtitle());
        // An empty or null subtitle collapses the line so the title is not followed by a blank
        // gap.
        mSubtitle.setVisibility(TextUtils.isEmpty(access.getSubtitle()) ? View.GONE : View.VISIBLE);
    }

    /**
     * Checked when the given access is the one this row shows.
     */
    public void setChecked(APIAccess access) {
        // Matched by id rather than by instance, so a different copy of the same access still
        // checks the row; either side being null means unchecked.
        boolean checked = mAccess != null && access != null && mAccess.getId() == access.getId();
        setChecked(checked);
        // The title is checked separately from the row, so it can restyle itself through its own
        // checked state.
        mTitle.setChecked(checked);
    }
}
