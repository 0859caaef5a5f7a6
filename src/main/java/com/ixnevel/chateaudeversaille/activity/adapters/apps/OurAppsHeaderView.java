/*
 * The header for the apps list. It paints its own background from the ourapps_header_background
 * color resource once inflation completes. ContextCompat resolves that color resource across API
 * levels.
 */
package com.ixnevel.chateaudeversaille.activity.adapters.apps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.ixnevel.chateaudeversaille.activity.R;

public class OurAppsHeaderView extends FrameLayout {

    public OurAppsHeaderView(Context context) { super(context); }
    public OurAppsHeaderView(Context context, AttributeSet attrs) { super(context, attrs); }
    public OurAppsHeaderView(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setBackgroundColor(ContextCompat.getColor(getContext(),R.color.ourapps_header_background));
    }
}
