package event;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.ixnevel.chateaudeversaille.activity.R;
import com.ixnevel.chateaudeversaille.activity.model.sysappspages.APIContentBlock;

/**
 * Link block (item_event_link): a button labelled with the block text, or with the address when
 * there is no text.
 */
public class LinkViewHolder extends RecyclerView.ViewHolder {

    public Button linkButton;

    public LinkViewHolder(View itemView) {
        super(itemView);
        linkButton = itemView.findViewById(R.id.link_button);
    }

    public void bind(APIContentBlock block) {
        linkButton.setText(TextUtils.isEmpty(block.getText()) ? block.getLinkURLString() : block.getText());
    }
}
