/*
 * Linear layout that records the system window insets it receives and passes them on to its
 * children. The other constructors reach the three-argument one through this(...), which installs
 * the listener. The listener stores the insets as a Rect, calls onInsetsChanged to hand them to
 * each child, requests a redraw on the next animation frame and returns the insets consumed.
 */
package com.ixnevel.chateaudeversaille.activity.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * Linear layout that stores each window inset pass in insets.
 */
public class ScrimInsetsLinearLayout extends LinearLayout
{
	private Rect insets;
	
	public ScrimInsetsLinearLayout(Context pContext)
	{
		this(pContext, null);
	}


	/**
	 * Returns null until the first insets dispatch reaches this view.
	 */
	public Rect getInsets()
	{
		return insets;
	}


	/**
	 * Subclasses may override this. insets is already updated when it runs.
	 */
	protected void onInsetsChanged(final WindowInsetsCompat pInsets)
	{
		for (int i = 0; i < this.getChildCount(); i++)
		{
			final View lView = getChildAt(i);
			ViewCompat.dispatchApplyWindowInsets(lView, pInsets);
		}
	}
	
	
	public ScrimInsetsLinearLayout(Context pContext, AttributeSet pAttrs)
	{
		this(pContext, pAttrs, 0);
	}


	public ScrimInsetsLinearLayout(Context pContext, AttributeSet pAttrs, int pDefStyle)
	{
		super(pContext, pAttrs, pDefStyle);
		// setWillNotDraw(true) lets the framework skip drawing for this layout itself; its
		// children still draw.
		setWillNotDraw(true);
		
		ViewCompat.setOnApplyWindowInsetsListener(this, (v, pWindowInsets) -> {
			
			insets = new Rect(pWindowInsets.getSystemWindowInsetLeft(), pWindowInsets.getSystemWindowInsetTop(), pWindowInsets.getSystemWindowInsetRight(), pWindowInsets.getSystemWindowInsetBottom());
			onInsetsChanged(pWindowInsets);
			ViewCompat.postInvalidateOnAnimation(ScrimInsetsLinearLayout.this);
			return pWindowInsets.consumeSystemWindowInsets();
		});
	}
}
