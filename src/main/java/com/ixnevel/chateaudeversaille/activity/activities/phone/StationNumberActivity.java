package com.ixnevel.chateaudeversaille.activity.activities.phone;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ixnevel.chateaudeversaille.activity.R;
import com.ixnevel.chateaudeversaille.activity.activities.BaseActivity;
import com.ixnevel.chateaudeversaille.activity.ui.IndicatorView;
import com.ixnevel.chateaudeversaille.activity.ui.StationNumberView;

import app.imageloader.FadeAnimations;

/**
 * Station number entry. Enter returns the number from getSetOfNumber under "extra_string" with
 * RESULT_OK.
 */
public class StationNumberActivity extends BaseActivity implements StationNumberView.SetOfNumberListener, View
        .OnClickListener {
    private View mEnter;
    private StationNumberView mStationNumberView;
    private IndicatorView mIndicatorView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_number_station;
    }

    @Override
    protected void initViews() {
        super.initViews();

        findViewById(R.id.close).setOnClickListener(view -> finish());

        mStationNumberView = findViewById(R.id.recycler_view);
        mIndicatorView = findViewById(R.id.indicator);
        mStationNumberView.setIndicator(mIndicatorView);
        mStationNumberView.setCallback(this);
        mEnter = findViewById(R.id.enter);
        mEnter.setOnClickListener(this);
    }

    /**
     * Partial input changes nothing; only onComplete and onEmpty affect the enter button.
     */
    public void onChange(String value) {

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.enter) {
            Intent intent = new Intent();
            // Sent as StationNumberView reports it, with no check here.
            intent.putExtra("extra_string", mStationNumberView.getSetOfNumber());
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onComplete(String value) {
        // The enter button fades in once the number is complete. onEmpty fades it out again.
        FadeAnimations.fadeIn(mEnter);
    }

    @Override
    public void onEmpty() {
        // The listener has empty callbacks, so nothing follows the fade-out.
        FadeAnimations.fadeOut(mEnter, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }
}
