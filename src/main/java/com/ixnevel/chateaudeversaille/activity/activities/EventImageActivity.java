/*
 * Full-screen viewer for one content block. It shows the block's image in a zoomable ImageView and
 * fills the description and credit texts when they are present. onCreate depends on the intent
 * carrying extra_parcelable, because the image, description and credit steps all dereference the
 * block read from it. The Up button closes the screen with supportFinishAfterTransition.
 */
package com.ixnevel.chateaudeversaille.activity.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.ixnevel.chateaudeversaille.activity.R;
import com.ixnevel.chateaudeversaille.activity.model.sysappspages.APIContentBlock;

import app.imageloader.ImageLoader;

import uk.co.senab.photoview.PhotoViewAttacher;

public class EventImageActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    private ImageView mImageView;
    private PhotoViewAttacher mPhotoViewAttacher;
    private TextView mDescription, mCredit;
    private APIContentBlock mAPIContentBlock;

    static {
        // Runs once when the class loads, before any instance inflates a layout, so AppCompat can
        // resolve vector drawables such as the back arrow from resources on older platform
        // versions.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent() != null && getIntent().hasExtra("extra_parcelable")) {
            mAPIContentBlock = getIntent().getParcelableExtra("extra_parcelable");

        }

        setContentView(R.layout.activity_image_event);
        mToolbar = findViewById(R.id.toolbar);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
            // The title is blanked and made transparent so the toolbar shows only the Up arrow
            // over the image.
            mToolbar.setTitle("");
            mToolbar.setTitleTextColor(Color.TRANSPARENT);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.vector_back_arrow_white);
        }
        mImageView = findViewById(R.id.image);

        // The attacher adds pinch-zoom and pan to the ImageView and is handed to the loader
        // together with the view and the block's image URL.
        mPhotoViewAttacher = new PhotoViewAttacher(mImageView);
        ImageLoader.INSTANCE.loadImageWithAttacher(this, mImageView, mAPIContentBlock.getImageURLString(), mPhotoViewAttacher);

        mDescription = findViewById(R.id.description);
        // TextUtils.isEmpty is true for both null and empty text, so either case leaves the
        // layout's own text in place; the credit below follows the same rule.
        if (!TextUtils.isEmpty(mAPIContentBlock.getText())) {
            mDescription.setText(mAPIContentBlock.getText());
        }

        mCredit = findViewById(R.id.credit);
        if (!TextUtils.isEmpty(mAPIContentBlock.getImageCredit())) {
            mCredit.setText(mAPIContentBlock.getImageCredit());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // supportFinishAfterTransition finishes the activity and plays a shared-element
                // return transition if one was set up, rather than navigating to a parent;
                // returning true consumes the click.
                supportFinishAfterTransition();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
