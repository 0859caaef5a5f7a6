/*
 * Header view with a refresh button and a display-all switch that forwards user actions to one
 * registered callback. The switch can also be set from elsewhere by posting a DisplayAllEvent on
 * the default EventBus, which this view receives only while attached; in that path the switch
 * changes without the callback hearing about it. mDisplayAll is found in onFinishInflate, so
 * onEvent relies on inflation having completed from a layout that contains the refresh and
 * display_all ids.
 */
package com.ixnevel.chateaudeversaille.activity.adapters.search.filter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.SwitchCompat;

import com.ixnevel.chateaudeversaille.activity.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SearchFilterHeaderView extends RelativeLayout {

    /**
     * Event posted on the default EventBus to set the switch; the field is package-visible so
     * onEvent can read it directly.
     */
    public static class DisplayAllEvent {
        boolean displayAll = false;

        public DisplayAllEvent(boolean displayAll) {
            this.displayAll = displayAll;
        }
    }

    /**
     * Receives the header's user actions; onDisplayAll gets the switch's new checked state.
     */
    public interface SearchFilterHeaderCallback {
        void onRefreshClick();
        void onDisplayAll(boolean checked);
    }

    private SwitchCompat mDisplayAll;
    private SearchFilterHeaderCallback mCallback;

    public SearchFilterHeaderView(Context context) {
        super(context);
    }

    public SearchFilterHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchFilterHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the unregister call in onDetachedFromWindow, so onEvent reaches this view only
        // while it is attached to a window.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(DisplayAllEvent event) {
        // Update the switch without notifying the callback
        if(event.displayAll) {
            // Both branches take the same steps with a different value; if the listener stayed
            // attached, setChecked would fire mSwitchCallback and report the change to mCallback
            // as if the user had toggled it.
            mDisplayAll.setOnCheckedChangeListener(null);
            mDisplayAll.setChecked(true);
            mDisplayAll.setOnCheckedChangeListener(mSwitchCallback);
        }
        else {
            mDisplayAll.setOnCheckedChangeListener(null);
            mDisplayAll.setChecked(false);
            mDisplayAll.setOnCheckedChangeListener(mSwitchCallback);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        findViewById(R.id.refresh).setOnClickListener(v -> {
            if( mCallback != null ) {
                mCallback.onRefreshClick();
            }
        });

        mDisplayAll = findViewById(R.id.display_all);
        mDisplayAll.setOnCheckedChangeListener(mSwitchCallback);
    }

    /**
     * Field initializers run during construction, before onFinishInflate, so this listener already
     * exists when it is attached there and re-attached in onEvent; a null callback drops the
     * change.
     */
    private CompoundButton.OnCheckedChangeListener mSwitchCallback = (compoundButton, checked) -> {
        if( mCallback != null ) {
            mCallback.onDisplayAll(checked);
        }
    };

    /**
     * May be called before or after inflation, since both click paths read mCallback when the
     * event fires; null turns them into no-ops.
     */
    public void setCallback(SearchFilterHeaderCallback callback) {
        mCallback = callback;
    }
}
