/*
 * Holds the views of one alert row and fills them in bind. The title collapses when empty, and the
 * button appears only when the alert has a link. The text is always set and never hidden.
 */
package common;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixnevel.chateaudeversaille.activity.R;
import com.ixnevel.chateaudeversaille.activity.model.alert.APIAlertMessage;

/**
 * Alert row of the home screen (item_home_alert): title, text and a button shown when the alert
 * has a link.
 */
public class AlertViewHolder extends RecyclerView.ViewHolder {

    private final TextView title;
    private final TextView text;
    /**
     * Public so the adapter can attach the click that opens the link.
     */
    public View alertButton;

    public AlertViewHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.title);
        text = itemView.findViewById(R.id.text);
        alertButton = itemView.findViewById(R.id.alert_button);
    }

    public void bind(APIAlertMessage alert) {
        title.setText(alert.getTitle());
        // An empty or null title collapses, so the text moves up instead of leaving a blank line.
        title.setVisibility(TextUtils.isEmpty(alert.getTitle()) ? View.GONE : View.VISIBLE);
        text.setText(alert.getText());
        // Only the presence of a link is checked here; its value is not read.
        alertButton.setVisibility(TextUtils.isEmpty(alert.getLinkURLString()) ? View.GONE : View.VISIBLE);
    }
}
