/*
 * Fills the top row of an event page from one APINews. The picture goes through ImageLoader, the
 * title and subtitle are set as plain text, and the description is rendered as HTML. The views are
 * looked up once in the constructor and reused by each bind call.
 */
package event;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixnevel.chateaudeversaille.activity.R;
import com.ixnevel.chateaudeversaille.activity.model.event.APINews;

import app.imageloader.HtmlUtils;
import app.imageloader.ImageLoader;

/**
 * Top of an event page (item_event_description): picture, title, subtitle and description.
 */
public class DescriptionViewHolder extends RecyclerView.ViewHolder {

    private final ImageView thumbnail;
    private final TextView title;
    private final TextView subtitle;
    private final TextView text;

    public DescriptionViewHolder(View itemView) {
        super(itemView);
        thumbnail = itemView.findViewById(R.id.thumbnail);
        title = itemView.findViewById(R.id.title);
        subtitle = itemView.findViewById(R.id.subtitle);
        text = itemView.findViewById(R.id.text);
    }

    public void bind(APINews news) {
        ImageLoader.INSTANCE.loadImage(itemView.getContext(), thumbnail, news.getImageURLString());
        title.setText(news.getTitle());
        subtitle.setText(news.getSubtitle());
        // The subtitle collapses when it is null or empty, so a recycled row keeps no gap.
        subtitle.setVisibility(TextUtils.isEmpty(news.getSubtitle()) ? View.GONE : View.VISIBLE);
        // HtmlUtils is called only for a non-empty description; otherwise the text view is hidden,
        // so a recycled row does not keep its space.
        if (!TextUtils.isEmpty(news.getText())) {
            HtmlUtils.setHtmlText(text, news.getText());
            text.setVisibility(View.VISIBLE);
        } else {
            text.setVisibility(View.GONE);
        }
    }
}
