/*
 * Binds an image content block. ImageLoader fills the picture from the block's image URL, and the
 * caption and credit are optional texts that collapse when they are empty.
 */
package event;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixnevel.chateaudeversaille.activity.R;
import com.ixnevel.chateaudeversaille.activity.model.sysappspages.APIContentBlock;

import app.imageloader.ImageLoader;

/**
 * Image block of an event or of the discover page (item_event_image, item_discover_image):
 * picture, caption and credit.
 */
public class ImageViewHolder extends RecyclerView.ViewHolder {

    public ImageView imageView;
    private final TextView description;
    private final TextView credit;

    public ImageViewHolder(View itemView) {
        super(itemView);
        imageView = itemView.findViewById(R.id.image);
        description = itemView.findViewById(R.id.description);
        credit = itemView.findViewById(R.id.credit);
    }

    public void bind(APIContentBlock block) {
        ImageLoader.INSTANCE.loadImage(itemView.getContext(), imageView, block.getImageURLString());
        setOptionalText(description, block.getText());
        setOptionalText(credit, block.getImageCredit());
    }

    /**
     * Sets the text, then hides the view when the value is null or empty. It returns at once when
     * the view is null, which is what findViewById returned if the layout has no view with that
     * id.
     */
    private static void setOptionalText(TextView view, String value) {
        if (view == null) {
            return;
        }
        view.setText(value);
        view.setVisibility(TextUtils.isEmpty(value) ? View.GONE : View.VISIBLE);
    }
}
