/*
 * A clickable delete key for a keypad: once inflated, a tap anywhere on the view is passed to the
 * registered DeleteCallback, and taps made before a callback is set are dropped.
 */
package com.ixnevel.chateaudeversaille.activity.adapters.number;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class DeleteView extends FrameLayout {

    private DeleteCallback mCallback;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Makes the frame itself take touches, so a tap anywhere inside it, not just on a child,
        // reaches the listener below.
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    mCallback.onDeleteClick();
                }
            }
        });
    }

    public void setCallback(DeleteCallback pCallback) {
        mCallback = pCallback;
    }

    public interface DeleteCallback {

        void onDeleteClick();

    }

    public DeleteView(Context context) {
        super(context);
    }

    public DeleteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DeleteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
