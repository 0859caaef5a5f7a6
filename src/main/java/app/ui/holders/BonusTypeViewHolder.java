/*
 * Shows a bonus category row. bind sets the title to the given type text, then picks an icon by
 * comparing that text with five string resources for text, audio, video, image and link bonuses.
 */
package app.ui.holders;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixnevel.chateaudeversaille.activity.R;

public class BonusTypeViewHolder extends RecyclerView.ViewHolder {

    private ImageView icon;
    private TextView title;

    public BonusTypeViewHolder(View itemView) {
        super(itemView);

        icon = itemView.findViewById(R.id.icon);
        title = itemView.findViewById(R.id.title);
    }

    public void bind(String type) {
        // A null or empty type leaves both the title and the icon unchanged.
        if (!TextUtils.isEmpty(type)) {
            title.setText(type);
            // The match is exact and case-sensitive against the resource string in the current
            // locale. A type matching none of the five keeps the icon the view already had, which
            // in a recycled row can be another row's icon.
            if (type.equals(itemView.getResources().getString(com.ixnevel.chateaudeversaille.activity.R.string.station_bonus_text))) {
                icon.setImageResource(com.ixnevel.chateaudeversaille.activity.R.drawable.vector_read);
            } else if (type.equals(itemView.getResources().getString(com.ixnevel.chateaudeversaille.activity.R.string.station_bonus_audios))) {
                icon.setImageResource(com.ixnevel.chateaudeversaille.activity.R.drawable.vector_audio);
            } else if (type.equals(itemView.getResources().getString(com.ixnevel.chateaudeversaille.activity.R.string.station_bonus_videos))) {
                icon.setImageResource(com.ixnevel.chateaudeversaille.activity.R.drawable.vector_video);
            } else if (type.equals(itemView.getResources().getString(com.ixnevel.chateaudeversaille.activity.R.string.station_bonus_images))) {
                icon.setImageResource(com.ixnevel.chateaudeversaille.activity.R.drawable.vector_image);
            } else if (type.equals(itemView.getResources().getString(com.ixnevel.chateaudeversaille.activity.R.string.station_bonus_links))) {
                icon.setImageResource(com.ixnevel.chateaudeversaille.activity.R.drawable.vector_information);
            }
        }
    }
}
