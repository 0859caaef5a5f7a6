/*
 * Text view that paints a leading integer in its text with a configurable colour. Outside edit
 * mode the constructors call init, which reads the colour attribute, builds the colour span and
 * re-applies any XML text through setSpannableText. setSpannableText finds the number with
 * getWordPosition, then sets either plain text or a SpannableStringBuilder carrying the span over
 * that word.
 */
package com.ixnevel.chateaudeversaille.activity.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.ixnevel.chateaudeversaille.activity.R;

public class NumberColorTextView extends AppCompatTextView
{
	private int mForeGroundColor;
	
	private ForegroundColorSpan mForegroundColorSpan;
	private SpannableStringBuilder mSpannableStringBuilder;
	private WordPosition mWordPosition = null;
	
	private final static String SPACE = " ";

	public NumberColorTextView(Context context)
	{
		super(context);
		if (!isInEditMode())
		{
			init(null);
		}
	}


	/**
	 *
	 * Initializes this view.
	 *
	 * @param attrs AttrsSet for this view.
	 */
	private void init(AttributeSet attrs)
	{
		if (attrs != null)
		{
			TypedArray a = getContext().obtainStyledAttributes(attrs, R2.styleable.NumberColorTextView);
			// The colour falls back to R.color.gold.
			mForeGroundColor = a.getColor(R.styleable.NumberColorTextView_numberColor, ContextCompat.getColor(getContext(),
					R.color.gold));

			a.recycle();
		}

		mForegroundColorSpan = new ForegroundColorSpan(mForeGroundColor);
		// The superclass constructor set any XML text before init ran, so that text is processed
		// again here to get the colour.
		if (!TextUtils.isEmpty(getText())) {
			setSpannableText(getText().toString());
		}
	}


	/**
	 * Any string that Integer.valueOf accepts counts, so "-3" qualifies while "3a" or a value
	 * beyond int range does not.
	 */
	private boolean isInteger(String pString) {
		try {
			Integer.valueOf(pString);
			return true;
		}
		catch(Exception e) {
			return false;
		}
	}


	private static final class WordPosition {

		private int start;
		private int end;

		private WordPosition(int pStart, int pEnd) {
			start = pStart;
			end = pEnd;
		}
	}


	private WordPosition getWordPosition(CharSequence pCharSequence) {

		if (!TextUtils.isEmpty(pCharSequence)) {
			String[] parts = pCharSequence.toString().split(SPACE);
			// The text needs a number followed by at least one more word. "12 Gallery" splits into
			// "12" and "Gallery" and gives start 0 and end 2, while "12" alone stays uncoloured.
			if (parts.length >= 2 && isInteger(parts[0])) {

				int start = pCharSequence.toString().indexOf(parts[0]);
				int end = start + parts[0].length();

				return new WordPosition(start, end);
			}
		}

		// A start of -1 tells setSpannableText to show the text without a span.
		return new WordPosition(-1, 1);
	}


	public void setSpannableText(String pTexte) {

		mWordPosition = getWordPosition(pTexte);

		if (mWordPosition.start == -1) {
			super.setText(pTexte);
			return;
		}

		mSpannableStringBuilder = new SpannableStringBuilder(pTexte);
		
		// init is skipped in edit mode, so the span may still be missing here; it is then built
		// from whatever the colour field holds.
		if (mForegroundColorSpan == null)
			mForegroundColorSpan = new ForegroundColorSpan(mForeGroundColor);

		mSpannableStringBuilder.setSpan(mForegroundColorSpan, mWordPosition.start, mWordPosition.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		setText(mSpannableStringBuilder);
	}


	public NumberColorTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		if (!isInEditMode())
		{
			init(attrs);
		}
	}

	public NumberColorTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		if (!isInEditMode())
		{
			init(attrs);
		}
	}
}
