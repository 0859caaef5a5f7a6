/*
 * A plain LinearLayout subclass with only the standard view constructors. It gives the advice list
 * header its own type for layout files and adds no behavior.
 */
package com.ixnevel.chateaudeversaille.activity.adapters.advice;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class InfoAdviceHeaderView extends LinearLayout {

    public InfoAdviceHeaderView(Context context) { super(context); }
    public InfoAdviceHeaderView(Context context, AttributeSet attrs) { super(context, attrs); }
    public InfoAdviceHeaderView(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }
}
