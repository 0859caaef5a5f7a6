/*
 * Binds one news item to a card. The constructor finds the four views once, and bind loads the
 * picture through ImageLoader and sets the texts. The category and subtitle views are hidden when
 * they have nothing to show.
 */
package welcome;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixnevel.chateaudeversaille.activity.R;
import com.ixnevel.chateaudeversaille.activity.model.event.APINews;

import app.imageloader.ImageLoader;

/**
 * News card of the home screen (item_welcome_event_big for the main news, item_welcome_event_small
 * for the others): picture, category, title and subtitle.
 */
public class EventViewHolder extends RecyclerView.ViewHolder {

    private final ImageView thumbnail;
    private final TextView category;
    private final TextView title;
    private final TextView subtitle;

    public EventViewHolder(View itemView) {
        super(itemView);
        thumbnail = itemView.findViewById(R.id.thumbnail);
        category = itemView.findViewById(R.id.category);
        title = itemView.findViewById(R.id.title);
        subtitle = itemView.findViewById(R.id.subtitle);
    }

    public void bind(APINews news) {
        ImageLoader.INSTANCE.loadImage(itemView.getContext(), thumbnail, news.getImageURLString());
        setOptionalText(category, news.getCategory());
        title.setText(news.getTitle());
        setOptionalText(subtitle, news.getSubtitle());
    }

    /**
     * The text is always set, even when empty, so a recycled card drops the last item's value. A
     * null or empty value gives GONE, which also frees the view's space; the title has no such
     * check and stays visible when empty.
     */
    private static void setOptionalText(TextView view, String value) {
        view.setText(value);
        view.setVisibility(TextUtils.isEmpty(value) ? View.GONE : View.VISIBLE);
    }
}
