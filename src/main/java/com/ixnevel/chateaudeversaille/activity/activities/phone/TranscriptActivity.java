package com.ixnevel.chateaudeversaille.activity.activities.phone;

import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixnevel.chateaudeversaille.activity.R;
import com.ixnevel.chateaudeversaille.activity.activities.BaseActivity;
import com.ixnevel.chateaudeversaille.activity.model.access.APIMedia;
import com.ixnevel.chateaudeversaille.activity.model.poi.APIPlace;

import app.identity.StatsReporter;

/**
 * Shows the title and text of an APIPlace (its audio transcription) or of an APIMedia passed as
 * "extra_parcelable".
 */
public class TranscriptActivity extends BaseActivity {
    private TextView mTitle;
    private APIMedia mAPIMedia;
    private TextView mContent;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_transcript;
    }

    @Override
    protected void initViews() {
        findViewById(R.id.close).setOnClickListener(view -> finish());

        mTitle = findViewById(R.id.title);
        mContent = findViewById(R.id.text);

        if (getIntent().getExtras() != null && getIntent().hasExtra("extra_parcelable")) {
            Parcelable parcelable = getIntent().getParcelableExtra("extra_parcelable");

            // Any other Parcelable type, and any empty field, leaves the layout's text as it was.
            if (parcelable != null) {
                if (parcelable instanceof APIPlace) {
                    APIPlace place = (APIPlace) parcelable;

                    if (!TextUtils.isEmpty(place.getTitle())) {
                        mTitle.setText(place.getTitle());
                    }

                    if (!TextUtils.isEmpty(place.getAudioTranscription())) {
                        mContent.setText(place.getAudioTranscription());
                    }
                } else if(parcelable instanceof APIMedia) {
                    // Only an APIMedia is kept, so only media views are reported in onStop.
                    mAPIMedia = (APIMedia) parcelable;

                    if (!TextUtils.isEmpty(mAPIMedia.getTitle())) {
                        mTitle.setText(mAPIMedia.getTitle());
                    }

                    if (!TextUtils.isEmpty(mAPIMedia.getText())) {
                        mContent.setText(mAPIMedia.getText());
                    }
                }
            }
        }
    }

    @Override
    protected void onStop() {
        // Reported as "text" each time the screen stops, including every trip to the background,
        // before super.onStop.
        if (mAPIMedia != null) {
            StatsReporter.getInstance().sendMedia(this, mAPIMedia, "text");
        }

        super.onStop();
    }
}
