/*
 * A separate type for nearby-place rows that adds nothing to SearchStationView: its binding,
 * distance text and tap handling all come from there.
 */
package com.ixnevel.chateaudeversaille.activity.adapters.search;

import android.content.Context;
import android.util.AttributeSet;

public class SearchNearbyView extends SearchStationView {

    public SearchNearbyView(Context context) {
        super(context);
    }

    public SearchNearbyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchNearbyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
