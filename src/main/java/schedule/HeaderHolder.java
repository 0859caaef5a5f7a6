/*
 * Binds the opening-hours header: the chosen day as a long date and, when RealmRepository holds an
 * hours alert, that alert's title and the information icon.
 */
package schedule;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixnevel.chateaudeversaille.activity.R;
import com.ixnevel.chateaudeversaille.activity.model.alert.APIAlertMessage;

import java.util.Calendar;

import app.data.RealmRepository;
import app.imageloader.DateFormatUtils;

/**
 * Header of the opening hours (item_info_schedule_header): the day shown, an information icon
 * when an "hours" alert is stored (title and icon open it) and the calendar button (action).
 */
public class HeaderHolder extends RecyclerView.ViewHolder {

    public TextView title;
    public ImageView icon;
    public View action;
    private final TextView alert;

    public HeaderHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.title);
        icon = itemView.findViewById(R.id.icon);
        action = itemView.findViewById(R.id.action);
        alert = itemView.findViewById(R.id.alert);
    }

    public void bind(Calendar calendar) {
        // A null calendar leaves the previous title in place rather than clearing it.
        if (calendar != null) {
            // The date is passed as an ISO string because formatLongDate takes that form, not a
            // Calendar.
            String isoDate = DateFormatUtils.getIsoDateFormat(itemView.getContext()).format(calendar.getTime());
            title.setText(DateFormatUtils.formatLongDate(itemView.getContext(), isoDate));
        }
        // Read on every bind, so the header shows or hides the alert as the stored one changes
        // between binds.
        APIAlertMessage hoursAlert = RealmRepository.INSTANCE.getHoursAlert();
        if (hoursAlert != null) {
            icon.setVisibility(View.VISIBLE);
            alert.setVisibility(View.VISIBLE);
            alert.setText(hoursAlert.getTitle());
        } else {
            icon.setVisibility(View.GONE);
            alert.setVisibility(View.GONE);
        }
    }
}
