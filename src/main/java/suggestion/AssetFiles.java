/*
 * Binds one place's schedule to a card view. The constructor looks up the card's seven views once.
 * bind clears them all, fills in the picture and name from the matching Place constant, then hands
 * the first date's schedule to ScheduleHelper, which fills the text and event views.
 */
package suggestion;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixnevel.chateaudeversaille.activity.R;
import com.ixnevel.chateaudeversaille.activity.model.apischedule.InfoSchedule;
import com.ixnevel.chateaudeversaille.activity.model.apischedule.Place;

import app.imageloader.ScheduleHelper;

/**
 * Opening-hours card of the home screen (item_welcome_item_suggestion): the place's picture and
 * name with today's hours, attendance, last admission and events.
 */
public class AssetFiles extends RecyclerView.ViewHolder {

    private final ImageView icon;
    private final TextView title;
    private final TextView affluence;
    private final ImageView affluenceIcon;
    private final TextView hour;
    private final TextView lastAdmission;
    private final LinearLayout eventLayout;

    public AssetFiles(View itemView) {
        super(itemView);
        icon = itemView.findViewById(R.id.icon);
        title = itemView.findViewById(R.id.title);
        affluence = itemView.findViewById(R.id.expand_affluence);
        affluenceIcon = itemView.findViewById(R.id.affluence_icon);
        hour = itemView.findViewById(R.id.expand_hour);
        lastAdmission = itemView.findViewById(R.id.expand_last_admission);
        eventLayout = itemView.findViewById(R.id.event_layout);
    }

    /**
     * Clearing first matters because a recycled holder still shows the previous card; without it,
     * a card whose schedule has no dates would keep another place's hours and events.
     */
    public void bind(InfoSchedule infoSchedule) {
        // A schedule with no dates or an unknown place sets none of these.
        icon.setImageDrawable(null);
        title.setText("");
        affluence.setText("");
        hour.setText("");
        lastAdmission.setText("");
        eventLayout.removeAllViews();
        affluenceIcon.setVisibility(View.GONE);
        // Ids are compared ignoring case and the loop has no break, so if two constants matched,
        // the later one's picture and name would stay.
        for (Place place : Place.values()) {
            if (place.getId().equalsIgnoreCase(infoSchedule.getId())) {
                icon.setImageResource(place.getDrawableRes());
                title.setText(place.getNameRes());
            }
        }
        // Only the first date reaches the card; any later dates in the list are not shown.
        if (!infoSchedule.getDates().isEmpty()) {
            ScheduleHelper.bindSchedule(itemView.getContext(), null, affluence, hour, affluenceIcon,
                    lastAdmission, eventLayout, infoSchedule.getId(), infoSchedule.getDates().get(0));
        }
    }
}
