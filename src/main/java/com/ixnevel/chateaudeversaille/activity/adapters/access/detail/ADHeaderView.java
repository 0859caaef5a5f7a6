/*
 * A header for an access detail screen: once inflated, it looks up its child views by id and binds
 * an APIAccess to them. Taps on the two route buttons are forwarded to a HeaderCallback set
 * through setCallback. The click handlers read the callback field when the tap happens, so it may
 * be attached before or after inflation. setData must run after onFinishInflate, because it writes
 * into the children found there.
 */
package com.ixnevel.chateaudeversaille.activity.adapters.access.detail;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnevel.chateaudeversaille.activity.R;
import com.ixnevel.chateaudeversaille.activity.adapters.access.InfoAccessItemView;
import com.ixnevel.chateaudeversaille.activity.model.access.APIAccess;

public class ADHeaderView  extends LinearLayout {

    private View mMaps;
    private View mCityMapper;
    private InfoAccessItemView mInfoAccessItemView;
    private TextView           mDescription;
    private View               mMore;

    public  interface HeaderCallback {
        void onMapsClick();
        void onCityMapperClick();
    }

    private HeaderCallback mCallback;


    public ADHeaderView(Context context) { super(context); }
    public ADHeaderView(Context context, AttributeSet attrs) { super(context, attrs); }
    public ADHeaderView(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mMaps = findViewById(R.id.via_maps);
        mMaps.setOnClickListener(v -> {
            if (mCallback != null) {
                mCallback.onMapsClick();
            }
        });
        mCityMapper = findViewById(R.id.via_city_mapper);
        mCityMapper.setOnClickListener(v -> {
            if (mCallback != null)
            {
                mCallback.onCityMapperClick();
            }
        });
        mInfoAccessItemView = findViewById(R.id.access_view);
        mDescription = findViewById(R.id.description);
        mMore = findViewById(R.id.more);
    }

    public void setCallback(HeaderCallback callback) {
        mCallback = callback;
    }


    /**
     * A null data leaves the view untouched. The more indicator is hidden when the link list is
     * null or empty and shown otherwise. The description is only replaced when the text is
     * non-empty, so a rebound header with empty text keeps its earlier description.
     */
    public void setData(APIAccess data) {
        if (data != null) {
            mInfoAccessItemView.setData(data);
            if (data.getLinks() == null || data.getLinks().isEmpty()) {
                mMore.setVisibility(GONE);
            } else {
                mMore.setVisibility(VISIBLE);
            }
            if (!TextUtils.isEmpty(data.getText())) {
                mDescription.setText(data.getText());
            }
        }
    }
}
