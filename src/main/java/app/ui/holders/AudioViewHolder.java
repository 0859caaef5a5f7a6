/*
 * Shows one audio media item in a list row. The constructor finds the thumbnail and audio badge
 * once and tints the badge white. bind shows the badge only when the item has an audio URL, then
 * loads the image at 150dp square, or shows a placeholder when there is no image URL.
 */
package app.ui.holders;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixnevel.chateaudeversaille.activity.R;
import com.ixnevel.chateaudeversaille.activity.model.access.APIMedia;

import app.imageloader.ImageLoader;
import app.imageloader.PicassoProvider;
import app.imageloader.ToolbarUtils;

public class AudioViewHolder extends RecyclerView.ViewHolder {

    private ImageView thumbnail;
    private ImageView audioIcon;

    public AudioViewHolder(View itemView) {
        super(itemView);

        thumbnail = itemView.findViewById(R.id.thumbnail);
        audioIcon = itemView.findViewById(R.id.has_audio);

        audioIcon.setImageDrawable(ToolbarUtils.getTintedIcon(itemView.getContext(), R.drawable.vector_audio, R.color.white));

        itemView.setClickable(true);
    }

    public void bind(final APIMedia audio) {
        // A null item leaves the row exactly as it was last bound.
        if (audio != null) {
            if (!TextUtils.isEmpty(audio.getAudioURLString())) {
                // Both branches set the visibility, so a recycled row never keeps the previous
                // item's badge state.
                audioIcon.setVisibility(View.VISIBLE);
            } else {
                audioIcon.setVisibility(View.GONE);
            }
            // With no image URL, nothing is loaded and the thumbnail goes back to the placeholder, so
            // a recycled holder does not keep its earlier thumbnail.
            if (!TextUtils.isEmpty(audio.getImageURLString())) {
                // thumbnail loaded at 150dp x 150dp
                int width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150,
                        itemView.getResources().getDisplayMetrics());
                // applyDimension turns dp into pixels for the screen density, so at density 2.0
                // the 150dp gives 300 px, and the cast drops any fraction.
                int height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150,
                        itemView.getResources().getDisplayMetrics());
                ImageLoader.INSTANCE.loadResizedImage(itemView.getContext(),
                        thumbnail,
                        audio.getImageURLString(),
                        width,
                        height);
            } else {
                // Cancelling any Picasso request still pending for this view keeps an earlier load
                // from replacing the placeholder afterward.
                PicassoProvider.getPicasso(itemView.getContext()).cancelRequest(thumbnail);
                thumbnail.setImageResource(R.drawable.placeholder_poi);
            }
        }
    }
}
