/*
 * Shows a heading content block: the block's text is copied into the title view, which is found
 * once when the holder is built.
 */
package event;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixnevel.chateaudeversaille.activity.R;
import com.ixnevel.chateaudeversaille.activity.model.sysappspages.APIContentBlock;

/**
 * Heading block (item_event_heading).
 */
public class HeadingViewHolder extends RecyclerView.ViewHolder {

    private final TextView title;

    public HeadingViewHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.title);
    }

    public void bind(APIContentBlock block) {
        title.setText(block.getText());
    }
}
