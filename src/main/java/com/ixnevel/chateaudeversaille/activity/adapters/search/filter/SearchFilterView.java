/*
 * A checkable filter tile for one APICategory, whose title and on or off pictogram reflect the
 * checked state. A click toggles the state and then reports the new state, with the category, to
 * the callback. setData must come before checking has any effect, because setChecked ignores
 * changes while no category is set; the tile starts checked.
 */
package com.ixnevel.chateaudeversaille.activity.adapters.search.filter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixnevel.chateaudeversaille.activity.R;
import com.ixnevel.chateaudeversaille.activity.model.category.APICategory;
import com.ixnevel.chateaudeversaille.activity.ui.CheckableTextView;

import app.imageloader.ImageLoader;

public class SearchFilterView extends LinearLayout implements Checkable {

    public interface SearchFilterViewCallback {
        void onFilterViewClick(boolean isChecked, APICategory APICategory);
    }

    private SearchFilterViewCallback mCallback;
    /**
     * Starts true, matching the title checked in onFinishInflate and the "on" pictogram that
     * setData loads.
     */
    private boolean mIsChecked = true;

    private APICategory mAPICategory;

    private ImageView mFilterIcon;
    private CheckableTextView mFilterTitle;

    public SearchFilterView(Context context) {
        super(context);
    }

    public SearchFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchFilterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean isChecked() {
        return mIsChecked;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mFilterIcon = findViewById(R.id.filter_icon);
        mFilterTitle = findViewById(R.id.filter_title);
        mFilterTitle.setChecked(true);
        setClickable(true);
        // toggle runs before the callback so the callback sees the new state; with no category
        // set, toggle changes nothing and the callback receives the unchanged state and a null
        // category.
        setOnClickListener(view -> {
            toggle();
            if ( mCallback != null ) {
                mCallback.onFilterViewClick(mIsChecked, mAPICategory);
            }
        });
    }

    public void setCallback( SearchFilterViewCallback callback ) {
        this.mCallback = callback;
    }

    @Override
    public void setChecked( boolean checked ) {
        // With no category the whole call is ignored and mIsChecked keeps its value; for example,
        // toggle from true before setData leaves it true.
        if( mAPICategory != null ) {
            mIsChecked = checked;
            mFilterTitle.setChecked(isChecked());
            if( checked ) {
                ImageLoader.INSTANCE.loadImage( getContext(), mFilterIcon, mAPICategory.getPictoOnURLString() );
            }
            else {
                ImageLoader.INSTANCE.loadImage( getContext(), mFilterIcon, mAPICategory.getPictoOffURLString() );
            }
        }
    }

    /**
     * Loads the "on" pictogram whatever mIsChecked is, and leaves the checked state as it is; a
     * null category only clears the reference and keeps the previous title and icon.
     */
    public void setData(APICategory APICategory) {
        mAPICategory = APICategory;
        if( mAPICategory != null ) {
            mFilterTitle.setText(mAPICategory.getTitle());
            ImageLoader.INSTANCE.loadImage(getContext(), mFilterIcon, mAPICategory.getPictoOnURLString());
        }
    }

    @Override
    public void toggle() {
        setChecked( !mIsChecked);
    }
}
