/*
 * Seek bar that draws a small black dot at each step position on top of the normal bar. onDraw
 * lets the superclass draw first and then calls drawIndicator. drawIndicator draws nothing when
 * init was skipped in edit mode, because the paint is then null.
 */
package com.ixnevel.chateaudeversaille.activity.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

public class SeekBarIndicator extends AppCompatSeekBar
{
	private Paint mIndicatorPaint;
	
	private void drawIndicator(Canvas canvas)
	{
		if (mIndicatorPaint != null)
		{
			int y = getHeight() / 2;

			int paddingStart = getPaddingLeft();
			int paddingEnd = getPaddingRight();
			int width = getWidth() - paddingStart - paddingEnd;
			int radius = 3;

			int position;
			int x;

			// The step is an integer share of the padded width. A width of 300 and a max of 4 give
			// a step of 75 and dots at 0, 75, 150, 225 and 300 past the left padding.
			int step = width / getMax();
			for (position = 0; position <= getMax(); position++)
			{
				// No dot is drawn at the current progress position, so the thumb alone marks it.
				if (position != getProgress())
				{
					x = paddingStart + step * position;
					canvas.drawCircle(x, y, radius, mIndicatorPaint);
				}
			}
		}
	}


	public SeekBarIndicator(Context pContext)
	{
		super(pContext);
		if (!isInEditMode())
		{
			init();
		}
	}


	private void init()
	{
		mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mIndicatorPaint.setStyle(Paint.Style.FILL);
		mIndicatorPaint.setColor(Color.BLACK);
	}


	@Override
	protected synchronized void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		drawIndicator(canvas);
	}


	public SeekBarIndicator(Context pContext, AttributeSet pAttrs)
	{
		super(pContext, pAttrs);
		if (!isInEditMode())
		{
			init();
		}
	}


	public SeekBarIndicator(Context pContext, AttributeSet pAttrs, int pDefStyleAttr)
	{
		super(pContext, pAttrs, pDefStyleAttr);
		if (!isInEditMode())
		{
			init();
		}
	}
}
