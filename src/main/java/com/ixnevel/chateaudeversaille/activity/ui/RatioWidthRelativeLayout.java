/*
 * Relative layout that derives its height from its width through a width-to-height ratio. The
 * ratio comes from the RatioView widthHeightRatio attribute or from setRatio. onMeasure replaces
 * both specs with EXACTLY ones when the ratio is set, then lets the superclass lay out the
 * children.
 */
package com.ixnevel.chateaudeversaille.activity.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.ixnevel.chateaudeversaille.activity.R;

public class RatioWidthRelativeLayout extends RelativeLayout
{
	private float mRatio;
	
	public RatioWidthRelativeLayout(Context pContext)
	{
		super(pContext);
		if (!isInEditMode())
		{
			init(null);
		}
	}


	private void init(AttributeSet pAttrs)
	{
		if (pAttrs != null)
		{
			TypedArray lStyledAttributes = getContext().obtainStyledAttributes(pAttrs, R2.styleable.RatioView);
			float lRatio = lStyledAttributes.getFloat(R.styleable.RatioView_widthHeightRatio, -1);
			// During construction the field is 0, so it changes only when the attribute exists. A
			// missing attribute keeps 0, which disables the ratio.
			if (mRatio == -1 || lRatio != -1)
				mRatio = lRatio;
			lStyledAttributes.recycle();
		}
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// Values 0 and -1 both mean no ratio, so measurement then falls through untouched.
		if (mRatio != -1 && mRatio != 0) {

			int widthSize = MeasureSpec.getSize(widthMeasureSpec);
			// A width of 500 with ratio 2.5 gives an exact height of 200, truncated toward zero.
			int heightSize = (int) (widthSize / mRatio);

			widthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
		}
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}


	public void setRatio(float pRatio)
	{
		this.mRatio = pRatio;
		requestLayout();
	}


	public RatioWidthRelativeLayout(Context pContext, AttributeSet pAttrs)
	{
		super(pContext, pAttrs);
		if (!isInEditMode())
		{
			init(pAttrs);
		}
	}


	public RatioWidthRelativeLayout(Context pContext, AttributeSet pAttrs, int pDefStyleAttr)
	{
		super(pContext, pAttrs, pDefStyleAttr);
		if (!isInEditMode())
		{
			init(pAttrs);
		}
	}
}
