/*
 * Shows a media item's title in a clickable row.
 */
package app.ui.holders;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixnevel.chateaudeversaille.activity.R;
import com.ixnevel.chateaudeversaille.activity.model.access.APIMedia;

public class TitleViewHolder extends RecyclerView.ViewHolder {

    private TextView title;

    public TitleViewHolder(View itemView) {
        super(itemView);

        title = itemView.findViewById(R.id.title);

        itemView.setClickable(true);
    }

    public void bind(final APIMedia image) {
        // A null item or empty title keeps the previous text, so a recycled row can still show the
        // last title it was bound to.
        if ((image != null) && !TextUtils.isEmpty(image.getTitle())) {
            title.setText(image.getTitle());
        }
    }
}
