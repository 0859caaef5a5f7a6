/*
 * Card view that shows a place's thumbnail, an optionally numbered title and a category, and
 * forwards taps to the hosting context. onFinishInflate installs the click handler and looks up
 * the three child views, so setData has to wait until the layout is inflated. setData then stores
 * the place that the click handler later passes on.
 */
package com.ixnevel.chateaudeversaille.activity.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.imageloader.ImageLoader;

import com.ixnevel.chateaudeversaille.activity.R;
import com.ixnevel.chateaudeversaille.activity.model.poi.APIPlace;

public class LayoutMarkerInformation extends ForegroundLinearLayout
{
	public interface OnLayoutMarkerClickListener
	{
		void onLayoutMarkerClick(APIPlace pPOI);
	}
	
	private APIPlace mPOI ;
	
	private TextView mCategory;
	
	private ImageView mThumbnail;
	private NumberColorTextView mTitle;

	public LayoutMarkerInformation(Context pContext)
	{
		super(pContext);
	}
	
	
	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		this.setClickable(true);
		this.setOnClickListener(v -> {
			// The tap reaches a listener only when the view's context implements
			// OnLayoutMarkerClickListener. Before setData runs, the place passed is null.
			if (getContext() != null && getContext() instanceof OnLayoutMarkerClickListener) {
				OnLayoutMarkerClickListener lCallback = (OnLayoutMarkerClickListener) getContext();
				lCallback.onLayoutMarkerClick(mPOI);
			}
		});
		
		mThumbnail = findViewById(R.id.marker_thumbnail);
		mTitle = findViewById(R.id.marker_title);
		mCategory = findViewById(R.id.marker_category);
	}
	
	
	public void setData(APIPlace pPOI)
	{
		mPOI = pPOI ;
		ImageLoader.INSTANCE.loadImage(getContext(), mThumbnail, mPOI.getImageURLString());

		// A number of 0 means the place is unnumbered. Place 12 titled Gallery shows "12 Gallery",
		// whose leading number NumberColorTextView colours.
		mTitle.setSpannableText(mPOI.getNumber() == 0 ? mPOI.getTitle() : mPOI.getNumber() + " " + mPOI.getTitle());
		
		// GONE rather than an empty text lets the row collapse when there is no category.
		if (mPOI.getCategory() == null)
		{
			mCategory.setVisibility(View.GONE);
		}
		else
		{
			mCategory.setVisibility(View.VISIBLE);
			mCategory.setText(mPOI.getCategory().getTitle());
		}
	}
	
	
	public LayoutMarkerInformation(Context pContext, AttributeSet pAttrs)
	{
		super(pContext, pAttrs);
	}
	

	public LayoutMarkerInformation(Context pContext, AttributeSet pAttrs, int pDefStyleAttr)
	{
		super(pContext, pAttrs, pDefStyleAttr);
	}
}
