/*
 * Shows a text content block as HTML through HtmlUtils. The block overload only reads the block's
 * text and passes it to the string overload.
 */
package event;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixnevel.chateaudeversaille.activity.R;
import com.ixnevel.chateaudeversaille.activity.model.sysappspages.APIContentBlock;

import app.imageloader.HtmlUtils;

/**
 * Text block of an event or of the discover page (item_event_text, item_discover_text).
 */
public class TextViewHolder extends RecyclerView.ViewHolder {

    private final TextView text;

    public TextViewHolder(View itemView) {
        super(itemView);
        text = itemView.findViewById(R.id.text);
    }

    public void bind(APIContentBlock block) {
        bind(block.getText());
    }

    public void bind(String html) {
        // A null or empty string clears the view directly, so a recycled row drops its old text
        // without calling HtmlUtils.
        if (TextUtils.isEmpty(html)) {
            text.setText("");
        } else {
            HtmlUtils.setHtmlText(text, html);
        }
    }
}
