/*
 * Full-screen zoomable viewer for a single image URL passed as extra_url, with a toolbar whose
 * title is hidden. The CustomPhotoViewAttacher takes the activity as its tap listener, so gestures
 * on the image call onDown, onMove and onUp here. Only onUp acts: it flips the toolbar between
 * VISIBLE and GONE through showMenu.
 */
package com.ixnevel.chateaudeversaille.activity.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.ixnevel.chateaudeversaille.activity.R;
import com.ixnevel.chateaudeversaille.activity.ui.CustomPhotoViewAttacher;

import app.imageloader.ImageLoader;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageActivity extends AppCompatActivity implements CustomPhotoViewAttacher.ViewTapListener {

    private Toolbar mToolbar;
    private ImageView mImageView;
    private PhotoViewAttacher mPhotoViewAttacher;
    private String mImageUrl;

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without the extra, mImageUrl stays null and that value is what reaches the loader.
        if(getIntent() != null && getIntent().hasExtra("extra_url")) {
            mImageUrl = getIntent().getStringExtra("extra_url");
        }

        setContentView(R.layout.activity_image);
        mToolbar = findViewById(R.id.toolbar);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
            mToolbar.setTitle("");
            mToolbar.setTitleTextColor(Color.TRANSPARENT);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.vector_back_arrow_white);
        }
        mImageView = findViewById(R.id.image);

        // Passing this as the listener connects the tap callbacks below to touches on the image.
        mPhotoViewAttacher = new CustomPhotoViewAttacher(mImageView, this);
        ImageLoader.INSTANCE.loadImageWithAttacher(this, mImageView, mImageUrl, mPhotoViewAttacher);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                supportFinishAfterTransition();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDown() {

    }

    @Override
    public void onMove() {

    }

    @Override
    public void onUp() {
        // A visible toolbar becomes GONE; a GONE or INVISIBLE toolbar becomes VISIBLE, so each tap
        // toggles it.
        showMenu(mToolbar.getVisibility() != View.VISIBLE);
    }

    /**
     * GONE rather than INVISIBLE, so the hidden toolbar also gives up its layout space.
     */
    public void showMenu(boolean visible) {
        mToolbar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
