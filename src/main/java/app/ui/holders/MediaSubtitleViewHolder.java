/*
 * Shows a media item's title and subtitle in a clickable row, and bind writes each field only when
 * it is non-empty.
 */
package app.ui.holders;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixnevel.chateaudeversaille.activity.R;
import com.ixnevel.chateaudeversaille.activity.model.access.APIMedia;

public class MediaSubtitleViewHolder extends RecyclerView.ViewHolder {

    private TextView title;
    private TextView subtitle;

    public MediaSubtitleViewHolder(View itemView) {
        super(itemView);

        title = itemView.findViewById(R.id.title);
        subtitle = itemView.findViewById(com.ixnevel.chateaudeversaille.activity.R.id.subtitle);

        itemView.setClickable(true);
    }

    public void bind(final APIMedia mediaWithSubtitle) {
        if (mediaWithSubtitle != null) {
            // An empty field leaves the TextView's earlier text in place, so a recycled row can
            // still show the previous item's title or subtitle.
            if(!TextUtils.isEmpty(mediaWithSubtitle.getTitle())){
                title.setText(mediaWithSubtitle.getTitle());
            }
            if(!TextUtils.isEmpty(mediaWithSubtitle.getSubtitle())){
                subtitle.setText(mediaWithSubtitle.getSubtitle());
            }
        }
    }
}
