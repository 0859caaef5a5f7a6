/*
 * Image view that derives one dimension from the other using a ratio read from XML attributes or
 * set in code. init reads both ratios and keeps -1 for any attribute that is absent. onMeasure
 * rewrites one measure spec to EXACTLY before handing both to the superclass.
 */
package com.ixnevel.chateaudeversaille.activity.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.ixnevel.chateaudeversaille.activity.R;

public class RatioImageView extends AppCompatImageView
{
	/**
	 * Width divided by height. Any value of 0 or less disables it, and it takes precedence over
	 * mHeightWidthRatio when both are positive.
	 */
	private float mWidthHeightRatio = -1;

	private float mHeightWidthRatio = -1;

	public RatioImageView(Context context)
	{
		super(context);
		init(null);
	}


	private void init(AttributeSet pAttrs)
	{
		if (pAttrs != null)
		{
			TypedArray lStyledAttributes = getContext().obtainStyledAttributes(pAttrs, R2.styleable.RatioView);
			mWidthHeightRatio = lStyledAttributes.getFloat(R.styleable.RatioView_widthHeightRatio, mWidthHeightRatio);
			mHeightWidthRatio = lStyledAttributes.getFloat(R.styleable.RatioView_heightWidthRatio, mHeightWidthRatio);
			lStyledAttributes.recycle();
		}
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		if (mWidthHeightRatio > 0)
		{
			int width = MeasureSpec.getSize(widthMeasureSpec);
			// A width of 300 with ratio 1.5 gives an exact height of 200; the int cast drops any
			// fraction.
			int heightSpec = MeasureSpec.makeMeasureSpec((int) (width / mWidthHeightRatio), MeasureSpec.EXACTLY);
			super.onMeasure(widthMeasureSpec, heightSpec);
		}
		else if (mHeightWidthRatio > 0)
		{
			int height = MeasureSpec.getSize(heightMeasureSpec);
			// A height of 200 with ratio 2 gives an exact width of 100, so this ratio is height
			// over width.
			int widthSpec = MeasureSpec.makeMeasureSpec((int) (height / mHeightWidthRatio), MeasureSpec
					.EXACTLY);
			super.onMeasure(widthSpec, heightMeasureSpec);
		}
		else
		{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}


	public void setWidthHeightRatio(float pWidthHeightRatio)
	{
		this.mWidthHeightRatio = pWidthHeightRatio;
		// requestLayout makes the new ratio apply on the next measure pass.
		requestLayout();
	}


	public RatioImageView(Context context, AttributeSet pAttrs)
	{
		super(context, pAttrs);
		init(pAttrs);
	}


	public RatioImageView(Context context, AttributeSet pAttrSet, int pDefStyleAttr)
	{
		super(context, pAttrSet, pDefStyleAttr);
		init(pAttrSet);
	}
}
