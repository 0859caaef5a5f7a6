/*
 * Shows a numbered place with its title, drop-cap body text and an optional alert. The paragraph
 * text size is read from AccessibilityPrefs at construction and again on every bind. A size
 * changed after the holder was created is therefore picked up at its next bind.
 */
package app.ui.holders;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixnevel.chateaudeversaille.activity.R;
import com.ixnevel.chateaudeversaille.activity.model.poi.APIPlace;
import com.ixnevel.chateaudeversaille.activity.ui.DropCapParagraph;

import app.storage.AccessibilityPrefs;

public class PlaceViewHolder extends RecyclerView.ViewHolder {

    private TextView number;
    private TextView title;
    private TextView alert;
    private DropCapParagraph content;

    public PlaceViewHolder(View itemView) {
        super(itemView);

        number = itemView.findViewById(R.id.number);
        title  = itemView.findViewById(R.id.title);
        alert   = itemView.findViewById(R.id.alert);
        content = itemView.findViewById(R.id.content);

        content.setParagraphTextSize(AccessibilityPrefs.instance.getTextSize(itemView.getContext()));
    }

    public void bind(final APIPlace place) {
        if (place != null) {

            // Concatenating with an empty string turns the number into text, so 12 becomes "12".
            number.setText(place.getNumber() + "");
            title.setText(place.getTitle());

            // text
            content.setText(place.getText());
            content.setParagraphTextSize(AccessibilityPrefs.instance.getTextSize(itemView.getContext()));

            // alert
            if (!TextUtils.isEmpty(place.getAlert())) {
                // The alert is shown only for a non-empty alert and hidden otherwise, so a reused
                // row never keeps an earlier place's alert.
                alert.setVisibility(View.VISIBLE);
                alert.setText(place.getAlert());
            } else {
                alert.setVisibility(View.GONE);
            }
        }
    }
}
