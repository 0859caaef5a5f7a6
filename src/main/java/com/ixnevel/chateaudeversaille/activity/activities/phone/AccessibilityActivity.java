/*
 * Settings screen for reading accessibility. A seek bar picks a text size from SIZES, which is
 * shown live on a sample text and saved to AccessibilityPrefs, and a switch toggles an
 * accessibility mode. Seek bar progress is the index into SIZES: initViews maps the stored size
 * back to an index, and onProgressChanged maps each index to a size. Changing the mode also pauses
 * media that is playing.
 */
package com.ixnevel.chateaudeversaille.activity.activities.phone;

import android.graphics.PorterDuff;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.TypedValue;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.ixnevel.chateaudeversaille.activity.R;
import com.ixnevel.chateaudeversaille.activity.activities.BaseDrawerActivity;
import com.ixnevel.chateaudeversaille.activity.menu.MenuFragment;

import app.storage.AccessibilityPrefs;

public class AccessibilityActivity extends BaseDrawerActivity implements SeekBar.OnSeekBarChangeListener {

    private SeekBar mSeekBar;
    private TextView mSample;
    /**
     * The index equals the seek bar progress, so the layout's seek bar maximum must not exceed 5
     * or SIZES[progress] reads past the end.
     */
    public static final int[] SIZES = {14, 15, 16, 17, 18, 19};
    private SwitchCompat mSwitchMode;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_accessibility;
    }

    @Override
    protected int getTitleId() {
        return R.string.menu_item_accessibility;
    }

    @Override
    protected int getNavigationId() {
        return MenuFragment.ENTRY_ITEM_ACCESSIBILITY;
    }

    @Override
    protected void initViews() {
        super.initViews();
        mSeekBar = findViewById(R.id.seek_bar);
        // SRC_IN keeps each drawable's shape and replaces its colour with gold, tinting both the
        // track and the thumb.
        mSeekBar.getProgressDrawable().setColorFilter(ContextCompat.getColor(this, R.color.gold), PorterDuff.Mode.SRC_IN );
        mSeekBar.getThumb().setColorFilter(ContextCompat.getColor(this, R.color.gold), PorterDuff.Mode.SRC_IN );
        mSeekBar.setOnSeekBarChangeListener(this);
        // Finds the stored size in SIZES; for example, a stored 16 gives progress 2. A size not in
        // the array leaves the seek bar at its layout default. setProgress may fire
        // onProgressChanged, but mSample is still null at this point, so that call neither resizes
        // nor saves.
        for (int i = 0; i < SIZES.length; i++) {
            if (SIZES[i] == AccessibilityPrefs.instance.getTextSize(this)) {
                mSeekBar.setProgress(i);
                break;
            }
        }
        mSample = findViewById(R.id.sample);
        // The sample starts at the stored size in sp, whether or not the loop found a match.
        mSample.setTextSize(TypedValue.COMPLEX_UNIT_SP, AccessibilityPrefs.instance.getTextSize(this));

        mSwitchMode = findViewById(R.id.switch_mode);
        mSwitchMode.setChecked(AccessibilityPrefs.instance.isModeEnabled(getApplicationContext()));
        // Every toggle saves the mode with the application context. If transport controls exist
        // and the state is STATE_PLAYING, playback is also paused.
        mSwitchMode.setOnCheckedChangeListener((buttonView, isChecked) -> {
            AccessibilityPrefs.instance.setModeEnabled(getApplicationContext(), isChecked);
            if (getMTransportControls() != null && getState() == PlaybackStateCompat.STATE_PLAYING) {
                getMTransportControls().pause();
            }
        });
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The null check skips calls made before mSample is bound. After that, every change,
        // whether from the user or from code, is applied and saved; for example, progress 4 sets
        // 18 sp and stores 18.
        if (mSample != null) {
            mSample.setTextSize(TypedValue.COMPLEX_UNIT_SP, SIZES[progress]);
            AccessibilityPrefs.instance.saveTextSize(this,SIZES[progress]);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
