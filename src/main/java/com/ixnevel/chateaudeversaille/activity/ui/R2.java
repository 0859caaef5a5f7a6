package com.ixnevel.chateaudeversaille.activity.ui;

import com.ixnevel.chateaudeversaille.activity.R;

/**
 * Attribute sets read by the views of this package.
 */
final class R2 {

    private R2() {
    }

    static final class styleable {

        private styleable() {
        }

        /** Index 0: colour of the leading number. */
        static final int[] NumberColorTextView = R.styleable.NumberColorTextView;

        /** Index 0: height/width ratio, index 1: width/height ratio. */
        static final int[] RatioView = R.styleable.RatioView;
    }
}
