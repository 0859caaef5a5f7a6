/*
 * Shows a promo block's image, title and action title in a clickable row. It exposes actionButton,
 * which is either the layout's action view or the whole row.
 */
package app.ui.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixnevel.chateaudeversaille.activity.R;
import com.ixnevel.chateaudeversaille.activity.model.route.APIPromoBlock;

import app.imageloader.ImageLoader;

public class PromoViewHolder extends RecyclerView.ViewHolder {

    private ImageView thumbnail;
    private TextView title;
    private TextView description;
    public final View actionButton;

    public PromoViewHolder(View itemView) {
        super(itemView);

        thumbnail = itemView.findViewById(R.id.block_promos_thumbnail);
        title = itemView.findViewById(R.id.block_promos_title);
        description = itemView.findViewById(R.id.block_promos_description);
        // Layouts without an action button are tapped as a whole.
        View button = itemView.findViewById(R.id.block_promos_action);
        actionButton = button != null ? button : itemView;

        itemView.setClickable(true);
    }

    public void bind(final APIPromoBlock promo) {
        // A null promo leaves the row's earlier content in place, while a non-null one has its
        // image loaded on every bind.
        if (promo != null) {

            ImageLoader.INSTANCE.loadImage(itemView.getContext(),
                    thumbnail,
                    promo.getImageURLString());

            title.setText(promo.getTitle());
            // The description view receives the promo's action title.
            description.setText(promo.getActionTitle());
        }
    }
}
