/*
 * A favorite place row that shows a place title and thumbnail and remembers the route the place
 * belongs to. setData stores both the route and the place. A tap hands that pair to the hosting
 * Context when it implements PoiClickListener, so the host knows which route the place came from.
 */
package com.ixnevel.chateaudeversaille.activity.adapters.favorite;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnevel.chateaudeversaille.activity.R;
import com.ixnevel.chateaudeversaille.activity.model.poi.APIPlace;
import com.ixnevel.chateaudeversaille.activity.model.route.APIRoute;

import app.imageloader.ImageLoader;

public class FavoriteStationView extends LinearLayout {

    private ImageView mThumbnail;
    private TextView mTitle;


    private APIPlace mAPIPlace;
    private APIRoute mPath;

    public interface PoiClickListener {
        void onPOIClick(APIRoute path, APIPlace APIPlace);
    }

    public FavoriteStationView(Context context) { super(context); }
    public FavoriteStationView(Context context, AttributeSet attrs) { super(context, attrs); }
    public FavoriteStationView(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mThumbnail = findViewById(R.id.thumbnail);
        mTitle = findViewById(R.id.title);

        setClickable(true);
        // The fields are read when the tap happens, so the click reports whatever setData stored
        // last, or nulls before the first bind.
        setOnClickListener(v -> {
            if (getContext() != null && getContext() instanceof PoiClickListener) {
                ((PoiClickListener) getContext()).onPOIClick(mPath, mAPIPlace);
            }
        });
    }

    /**
     * Both fields are stored even when null, but the views only change for a non-null place. The
     * thumbnail comes through the shared ImageLoader from the place's image URL, resized to 300 by
     * 300.
     */
    public void setData(APIRoute path, APIPlace APIPlace) {
        mPath = path;
        mAPIPlace = APIPlace;
        if (APIPlace != null) {
            mTitle.setText(APIPlace.getTitle());
            ImageLoader.INSTANCE.loadResizedImage(getContext(), mThumbnail, APIPlace.getImageURLString(), 300, 300);
        }
    }

}
