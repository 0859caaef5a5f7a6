/*
 * A row for one App. onFinishInflate finds the thumbnail, title and description views, and setData
 * fills the two text views. A tap passes the stored App to the hosting Context when it implements
 * AppClickListener.
 */
package com.ixnevel.chateaudeversaille.activity.adapters.apps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnevel.chateaudeversaille.activity.R;
import com.ixnevel.chateaudeversaille.activity.model.apps.App;

public class OurAppItemView extends LinearLayout {

    private ImageView mThumbnail;
    private TextView  mTitle;
    private TextView  mDescription;

    private App mApp;

    public interface AppClickListener {
        void onAppClick(App app);
    }

    public OurAppItemView(Context context) { super(context); }
    public OurAppItemView(Context context, AttributeSet attrs) { super(context, attrs); }
    public OurAppItemView(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mThumbnail = findViewById(R.id.thumbnail);
        mTitle = findViewById(R.id.title);
        mDescription = findViewById(R.id.description);

        setClickable(true);
        // mApp is read when the tap happens, so the click reports the last bound App, or null
        // before any setData.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() != null && getContext() instanceof AppClickListener) {
                    ((AppClickListener)getContext()).onAppClick(mApp);
                }
            }
        });
    }

    /**
     * Unlike the other rows, app must be non-null, because its getters are called without a check.
     * The App is stored before the text views are filled.
     */
    public void setData(App app) {
        mApp = app;
        mTitle.setText(app.getTitle());
        mDescription.setText(app.getDescription());
    }

}
