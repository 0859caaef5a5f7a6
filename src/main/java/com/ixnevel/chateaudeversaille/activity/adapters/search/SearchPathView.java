/*
 * A search result row for a route, and the base class of the station rows. It binds a thumbnail,
 * title and zone view, and setData fills them from the route and keeps the route for clicks. A tap
 * sends the kept route to the hosting context when that context implements PathClickListener.
 */
package com.ixnevel.chateaudeversaille.activity.adapters.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnevel.chateaudeversaille.activity.R;
import com.ixnevel.chateaudeversaille.activity.model.route.APIRoute;

import app.imageloader.ImageLoader;

public class SearchPathView extends LinearLayout {

    /**
     * Protected so that subclasses bind their own data into the same three views.
     */
    protected ImageView mThumbnail;
    protected TextView mTitle;
    protected TextView mZone;

    private APIRoute mPath;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mThumbnail = findViewById(R.id.thumbnail);
        mTitle = findViewById(R.id.title);
        mZone = findViewById(R.id.zone);
        setClickable(true);
        // Subclasses may replace this listener after calling super, as the station row does.
        setOnClickListener(onPathClick);
    }

    /**
     * Created as a field, so it exists before inflation calls onFinishInflate; it reads mPath when
     * the tap happens, not when it is attached.
     */
    private OnClickListener onPathClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getContext() != null && getContext() instanceof PathClickListener) {
                ((PathClickListener) getContext()).onPathClick(mPath);
            }
        }
    };

    public void setData(APIRoute pPath) {
        mPath = pPath;
        if (pPath != null) {
            ImageLoader.INSTANCE.loadImage(getContext(), mThumbnail, pPath.getImageURLString());
            mTitle.setText(pPath.getTitle());
            mZone.setText(pPath.getArea().getTitle());
        }
    }

    public interface PathClickListener {
        void onPathClick(APIRoute pPath);
    }

    public SearchPathView(Context context) {
        super(context);
    }

    public SearchPathView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchPathView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
