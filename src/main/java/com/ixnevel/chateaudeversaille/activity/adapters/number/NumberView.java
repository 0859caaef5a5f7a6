/*
 * One keypad key: setData ties the key to a grid position and labels its button, and a button tap
 * reports that position to the NumberCallback set on the view.
 */
package com.ixnevel.chateaudeversaille.activity.adapters.number;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.ixnevel.chateaudeversaille.activity.R;

public class NumberView extends FrameLayout {

    private Button mButton;
    private NumberCallback mCallback;
    private int mPosition;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The button is looked up only after inflation, so setData must not be called before
        // onFinishInflate has run.
        mButton = findViewById(R.id.button);
        mButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    // Reports the position, not the digit shown: the key showing 0 reports 10.
                    mCallback.onNumberClick(mPosition);
                }
            }

        });
    }

    public void setCallback(NumberCallback pCallback) {
        mCallback = pCallback;
    }

    // Keypad layout: positions 0-8 show 1-9, position 9 is an empty slot, position 10 shows 0
    public void setData(int pos) {
        mPosition = pos;
        if (pos == 10) {
            mButton.setText("0");
        } else if (pos == 9) {
            mButton.setVisibility(INVISIBLE);
        } else {
            // For example, position 4 gives (4 + 1) % 10 = 5. Positions 9 and 10 are handled above
            // because this formula would give 0 and 1 for them.
            mButton.setText(String.valueOf((pos + 1) % 10));
        }
    }

    public interface NumberCallback {

        void onNumberClick(int pNumber);

    }

    public NumberView(Context context) {
        super(context);
    }

    public NumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
