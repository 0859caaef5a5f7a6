/*
 * Holds the text view, looked up once per item view; bind fills it with rendered HTML.
 */
package app.discover;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixnevel.chateaudeversaille.activity.R;

import app.imageloader.HtmlUtils;

/**
 * Introduction text of the discover page (item_discover_description).
 */
public class DescriptionHolder extends RecyclerView.ViewHolder {

    private final TextView text;

    public DescriptionHolder(View itemView) {
        super(itemView);
        text = itemView.findViewById(R.id.text);
    }

    public void bind(String html) {
        // Null or empty input clears the text, so a recycled view keeps no earlier description.
        if (TextUtils.isEmpty(html)) {
            text.setText("");
        } else {
            HtmlUtils.setHtmlText(text, html);
        }
    }
}
