/*
 * A row in a list of places that shows a place's number, title and, when the layout has one, a
 * thumbnail, and marks itself checked when it is the current place. setData stores the place so
 * that a tap can hand it to the hosting context, which receives it only if it implements
 * PlayerItemListener.
 */
package com.ixnevel.chateaudeversaille.activity.adapters.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnevel.chateaudeversaille.activity.R;
import com.ixnevel.chateaudeversaille.activity.model.poi.APIPlace;
import com.ixnevel.chateaudeversaille.activity.ui.CheckableFrameLayout;
import com.ixnevel.chateaudeversaille.activity.ui.CheckableTextView;

import app.imageloader.ImageLoader;

public class PlayerItemView extends CheckableFrameLayout {

    private TextView mNumber;
    private CheckableTextView mTitle;
    private ImageView mThumbnail;

    private APIPlace mPOI;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mNumber = findViewById(R.id.number);
        mTitle = findViewById(R.id.title);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is the view's own context, so the row needs no adapter wiring; in
                // any other context a tap does nothing.
                if (getContext() != null && getContext() instanceof PlayerItemListener) {
                    ((PlayerItemListener) getContext()).onPlayerItemClick(mPOI);
                }
            }
        });
        // findViewById returns null when the inflated layout has no thumbnail, and setData then
        // skips the image.
        mThumbnail = findViewById(R.id.thumbnail);
    }

    public void setData(APIPlace currentPlace, APIPlace pPOI) {
        mPOI = pPOI;
        mNumber.setText("" + pPOI.getNumber());
        mTitle.setText(pPOI.getTitle());
        // The row and its title are both checked only when this place has the same id as
        // currentPlace, so each rebind also clears an earlier check.
        setChecked(pPOI.getId() == currentPlace.getId());
        mTitle.setChecked(pPOI.getId() == currentPlace.getId());
        if (mThumbnail != null) {
            ImageLoader.INSTANCE.loadResizedImage(getContext(), mThumbnail, pPOI.getImageURLString(), 300, 300);
        }
    }

    public interface PlayerItemListener {

        void onPlayerItemClick(APIPlace pPOI);
    }

    public PlayerItemView(Context context) {
        super(context);
    }

    public PlayerItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
