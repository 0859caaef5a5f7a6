package event;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixnevel.chateaudeversaille.activity.R;
import com.ixnevel.chateaudeversaille.activity.model.sysappspages.APIContentBlock;

import app.imageloader.ConnectivityChecker;
import app.imageloader.ImageLoader;
import app.imageloader.PicassoProvider;

/**
 * Video block of an event or of the discover page (item_event_video, item_discover_video): the
 * YouTube preview picture under a play sign, and the caption. The row itself is the click target.
 */
public class VideoViewHolder extends RecyclerView.ViewHolder {

    private final ImageView thumbnail;
    private final TextView title;

    public VideoViewHolder(View itemView) {
        super(itemView);
        thumbnail = itemView.findViewById(R.id.thumbnail);
        title = itemView.findViewById(R.id.title);
        itemView.setClickable(true);
    }

    public void bind(APIContentBlock block) {
        if (!TextUtils.isEmpty(block.getVideoId())) {
            ImageLoader.INSTANCE.loadImage(itemView.getContext(), thumbnail,
                    ConnectivityChecker.getVideoUrl(block.getVideoId()));
        } else {
            PicassoProvider.getPicasso(itemView.getContext()).cancelRequest(thumbnail);
            thumbnail.setImageResource(R.drawable.b_ic_picture_placeholder);
        }
        title.setText(block.getText());
        title.setVisibility(TextUtils.isEmpty(block.getText()) ? View.GONE : View.VISIBLE);
    }
}
