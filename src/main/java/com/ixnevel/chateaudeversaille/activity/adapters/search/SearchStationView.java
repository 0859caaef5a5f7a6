/*
 * A search result row for a place, built on the route row's thumbnail, title and zone views plus
 * an optional distance view. setData shows the area only when it has a title, then uses the
 * place's number to choose between showing the distance and loading the thumbnail. A tap hands the
 * place to the hosting context when that context implements StationClickListener.
 */
package com.ixnevel.chateaudeversaille.activity.adapters.search;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.ixnevel.chateaudeversaille.activity.R;
import com.ixnevel.chateaudeversaille.activity.model.poi.APIPlace;

import java.text.DecimalFormat;

import app.imageloader.ImageLoader;

public class SearchStationView extends SearchPathView {

    private static final String KILOMETER = "km";
    private static final String METER = "m";
    private TextView mDistance;
    private APIPlace mPOI;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mDistance = findViewById(R.id.distance);
        // Replaces the route listener set by super.onFinishInflate, so taps report the place from
        // this class's setData and not a route.
        setOnClickListener(onPOIClick);
    }

    private OnClickListener onPOIClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getContext() != null && getContext() instanceof StationClickListener) {
                ((StationClickListener) getContext()).onPOIClick(mPOI);
            }
        }
    };

    /**
     * Overloads the route setData instead of overriding it, and does not touch the route the
     * parent holds.
     */
    public void setData(APIPlace pPOI) {
        mPOI = pPOI;
        if (pPOI != null) {
            mTitle.setText(pPOI.getTitle());
            if (pPOI.getArea() != null && !TextUtils.isEmpty(pPOI.getArea().getTitle())) {
                mZone.setVisibility(VISIBLE);
                mZone.setText(pPOI.getArea().getTitle());
            } else {
                mZone.setVisibility(GONE);
            }
            // A place numbered 0 shows its distance and gets no thumbnail; any other number hides
            // the distance and loads the thumbnail instead.
            if (pPOI.getNumber() == 0) {
                if (mDistance != null && pPOI.getDistance() != 0) {
                    mDistance.setVisibility(VISIBLE);

                    double distance = pPOI.getDistance();
                    // Above 1000 the distance is converted to kilometres with up to two decimals:
                    // 1534 becomes 1.534, formatted as "1.53km", with the decimal separator of the
                    // default locale.
                    if (distance > 1000) {
                        DecimalFormat format = new DecimalFormat("##.##");
                        mDistance.setText(format.format(distance / 1000) + KILOMETER);
                    } else {
                        mDistance.setText(pPOI.getDistance() + METER);
                    }
                }
            } else {
                if (mDistance != null) {
                    mDistance.setVisibility(GONE);
                }
                ImageLoader.INSTANCE.loadImage(getContext(), mThumbnail, pPOI.getImageURLString());
            }

        }

    }

    public interface StationClickListener {
        void onPOIClick(APIPlace pPOI);
    }


    public SearchStationView(Context context) {
        super(context);
    }

    public SearchStationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchStationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
