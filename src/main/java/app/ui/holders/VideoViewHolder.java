/*
 * Shows a video's thumbnail and title in a clickable card. The thumbnail comes through Picasso
 * from the URL that ConnectivityChecker.getVideoUrl returns for the video id.
 */
package app.ui.holders;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnevel.chateaudeversaille.activity.R;
import com.ixnevel.chateaudeversaille.activity.model.access.APIMedia;

import app.imageloader.ConnectivityChecker;
import app.imageloader.PicassoProvider;
import app.imageloader.SdkVersion;

public class VideoViewHolder extends RecyclerView.ViewHolder {

    private ImageView thumbnail;
    private TextView title;

    public VideoViewHolder(View itemView) {
        super(itemView);

        // Before Lollipop the root view is cast to CardView, so it must be one on those versions.
        // Turning off corner-overlap prevention drops the extra padding CardView adds there.
        if(!SdkVersion.isLollipopOrLater()){
            CardView cardView = (CardView)itemView;
            cardView.setPreventCornerOverlap(false);
        }

        thumbnail = itemView.findViewById(R.id.thumbnail);
        title = itemView.findViewById(R.id.title);

        itemView.setClickable(true);
    }

    public void bind(final APIMedia video) {
        if (video != null) {
            PicassoProvider
                    .getPicasso(itemView.getContext())
                    .load(ConnectivityChecker.getVideoUrl(video.getVideoId()))
                    .into(thumbnail);

            // An empty title keeps the earlier text, while the thumbnail is reloaded on every
            // bind.
            if (!TextUtils.isEmpty(video.getTitle())) {
                title.setText(video.getTitle());
            }
        }
    }
}
