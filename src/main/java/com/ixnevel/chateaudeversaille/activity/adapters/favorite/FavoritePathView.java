/*
 * A favorite route row. Its only looked-up child is a path name text view, found after inflation
 * and filled by setData from an APIRoute's title.
 */
package com.ixnevel.chateaudeversaille.activity.adapters.favorite;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixnevel.chateaudeversaille.activity.R;
import com.ixnevel.chateaudeversaille.activity.model.route.APIRoute;

public class FavoritePathView extends FrameLayout {

    private TextView mPathName;

    public FavoritePathView(Context context) {
        super(context);
    }

    public FavoritePathView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FavoritePathView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mPathName = findViewById(R.id.path_name);
    }

    /**
     * A null route leaves the old name in place, so a recycled row may still show a previous
     * route. The title is passed to setText without an emptiness check.
     */
    public void setData(APIRoute APIRoute) {
        if (APIRoute != null) {
            mPathName.setText(APIRoute.getTitle());
        }
    }
}
