/*
 * Three-column number pad built on a RecyclerView that builds up a digit string and reports it to
 * a listener. NumberPadAdapter receives the two callbacks. A digit press appends to mSetOfNumber
 * up to the indicator's length, and a delete press removes the last digit; each press refreshes
 * the IndicatorView and notifies the SetOfNumberListener. Both callbacks call the indicator
 * directly, so setIndicator is expected before any key is pressed.
 */
package com.ixnevel.chateaudeversaille.activity.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.NumberPadAdapter;

import com.ixnevel.chateaudeversaille.activity.adapters.number.DeleteView;
import com.ixnevel.chateaudeversaille.activity.adapters.number.NumberView;

public class StationNumberView extends RecyclerView
{

	public interface SetOfNumberListener {
		
		void onEmpty();
		void onComplete(String pSetOfNumber);
	}
	
	/**
	 * Holds the digits entered so far. It starts empty, and these callbacks never let it grow
	 * beyond getSetLength characters.
	 */
	private String mSetOfNumber = "";
			
	private NumberPadAdapter mAdapter;
	private SetOfNumberListener mCallback;
	private IndicatorView mIndicatorView;
	
	private NumberView.NumberCallback mNumberCallback = new NumberView.NumberCallback() {
		
		@Override
		public void onNumberClick(int pValue)
		{
			String lNumberData = getData(pValue);
			
			// Digit presses are ignored once the set is full.
			if (mSetOfNumber.length() < getSetLength())
			{
				mSetOfNumber = mSetOfNumber.concat(lNumberData);
				mIndicatorView.update(mSetOfNumber);
				
				if (mCallback != null)
				{
					// onComplete fires after every accepted digit, not only when the set reaches
					// full length, so listeners also receive partial sets.
					mCallback.onComplete(mSetOfNumber);
				}
			}
		}
	};
	
	private DeleteView.DeleteCallback mDeleteCallback = new DeleteView.DeleteCallback() {
		
		@Override
		public void onDeleteClick()
		{
			if (mSetOfNumber.length() > 0)
			{
				mSetOfNumber = mSetOfNumber.substring(0, mSetOfNumber.length() -1);
			}
			mIndicatorView.update(mSetOfNumber);
			
			if (mCallback != null)
			{
				// Deleting the last digit reports onEmpty instead of onComplete. A delete press on
				// an already empty set also reports onEmpty.
				if (mSetOfNumber.length() == 0)
				{
					mCallback.onEmpty();
				}
				else
				{
					mCallback.onComplete(mSetOfNumber);
				}
			}
		}
	};
	
	
	public StationNumberView(Context pContext)
	{
		super(pContext);

		setLayoutManager(new GridLayoutManager(getContext().getApplicationContext(), 3));
		
		mAdapter = new NumberPadAdapter(mNumberCallback, mDeleteCallback);
		setAdapter(mAdapter);
		addItemDecoration(new GridSpacingItemDecoration((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()), 0, 3, false));
		
		setOverScrollMode(OVER_SCROLL_NEVER);
	}


	private String getData(int pPosition)
	{
		if (pPosition == 10)
		{
			return "0";
		}
		else
		{
			// Position 0 maps to "1" and position 8 to "9". Positions 9 and 10 both map to "0".
			return String.valueOf((pPosition + 1) % 10);
		}
	}


	private int getSetLength()
	{
		// Without an indicator, the set length defaults to 4.
		return mIndicatorView != null ? mIndicatorView.getLength() : 4;
	}


	public String getSetOfNumber()
	{
		return mSetOfNumber;
	}

	public void setCallback(SetOfNumberListener pCallback)
	{
		mCallback = pCallback;
	}


	public void setIndicator(IndicatorView pIndicatorView)
	{
		mIndicatorView = pIndicatorView;
		// Only the indicator display is cleared; mSetOfNumber keeps any digits already entered.
		mIndicatorView.update("");
	}


	public StationNumberView(Context pContext, AttributeSet pAttrs)
	{
		super(pContext, pAttrs);
		
		setLayoutManager(new GridLayoutManager(getContext().getApplicationContext(), 3));
		
		mAdapter = new NumberPadAdapter(mNumberCallback, mDeleteCallback);
		setAdapter(mAdapter);
		addItemDecoration(new GridSpacingItemDecoration((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()), 0, 3, false));
		
		setOverScrollMode(OVER_SCROLL_NEVER);
	}


	public StationNumberView(Context pContext, AttributeSet pAttrs, int pDefStyle)
	{
		super(pContext, pAttrs, pDefStyle);
		
		setLayoutManager(new GridLayoutManager(getContext().getApplicationContext(), 3));
		
		mAdapter = new NumberPadAdapter(mNumberCallback, mDeleteCallback);
		setAdapter(mAdapter);
		addItemDecoration(new GridSpacingItemDecoration((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()), 0, 3, false));
		
		setOverScrollMode(OVER_SCROLL_NEVER);
	}
}
