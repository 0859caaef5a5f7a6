/*
 * Binds one InfoSchedule row of the opening-hours list and toggles whether it is expanded. bind
 * matches the schedule id to a Place constant for the icon and name. It shows the first date's
 * hours or the closed text, and passes that same date to ScheduleHelper to fill the expanded view.
 * setExpanded swaps the collapsed hour line for the detail view.
 */
package schedule;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixnevel.chateaudeversaille.activity.R;
import com.ixnevel.chateaudeversaille.activity.adapters.schedule.ScheduleItemExpandedView;
import com.ixnevel.chateaudeversaille.activity.model.apischedule.InfoSchedule;
import com.ixnevel.chateaudeversaille.activity.model.apischedule.Place;
import com.ixnevel.chateaudeversaille.activity.model.apischedule.Schedule;

import app.imageloader.DateFormatUtils;
import app.imageloader.ScheduleHelper;

/**
 * One place in the opening hours (item_info_schedule_item): its icon and name, the hours (or
 * "closed") of the first day of its schedule, and, when expanded, the full detail (attendance,
 * last admission, special events) in a ScheduleItemExpandedView.
 */
public class EntryHolder extends RecyclerView.ViewHolder {

    private final ImageView icon;
    private final TextView title;
    private final TextView hour;
    private final View arrow;
    private final ScheduleItemExpandedView expandedView;

    public EntryHolder(View itemView) {
        super(itemView);
        icon = itemView.findViewById(R.id.icon);
        title = itemView.findViewById(R.id.title);
        hour = itemView.findViewById(R.id.hour);
        arrow = itemView.findViewById(R.id.arrow);
        expandedView = itemView.findViewById(R.id.expanded_view);
    }

    public void bind(InfoSchedule infoSchedule) {
        // An id with no matching Place clears the icon and title, so a recycled row never shows
        // another place's name.
        Place place = placeOf(infoSchedule.getId());
        if (place != null) {
            icon.setImageResource(place.getDrawableRes());
            title.setText(place.getNameRes());
        } else {
            icon.setImageDrawable(null);
            title.setText("");
        }

        // Returns before ScheduleHelper runs, so the expanded view is not filled for a schedule
        // without dates.
        if (infoSchedule.getDates().isEmpty()) {
            hour.setText("");
            expandedView.setVisibility(View.GONE);
            return;
        }
        // Only the first date is shown; later dates in the list are not used by this row.
        Schedule schedule = infoSchedule.getDates().get(0);
        if (schedule.getClosed()) {
            hour.setText(R.string.schedule_close);
        } else {
            hour.setText(String.format(itemView.getContext().getString(R.string.info_schedule_timeslot_format),
                    DateFormatUtils.formatScheduleHour(itemView.getContext(), schedule.getStartHour()),
                    DateFormatUtils.formatScheduleHour(itemView.getContext(), schedule.getEndHour())));
        }
        // On a closed day bindSchedule leaves the icon as it was; a recycled row must not keep
        // another day's icon.
        expandedView.affluenceIcon.setVisibility(View.GONE);
        ScheduleHelper.bindExpandedSchedule(itemView.getContext(), expandedView, infoSchedule.getId(), schedule);
    }

    /**
     * The arrow turns 180 degrees to point the other way, and the activated state is set for the
     * row's background to use. The hour line and the detail view are never visible together.
     */
    public void setExpanded(boolean expanded) {
        expandedView.setVisibility(expanded ? View.VISIBLE : View.GONE);
        hour.setVisibility(expanded ? View.GONE : View.VISIBLE);
        arrow.setRotation(expanded ? 180f : 0f);
        itemView.setActivated(expanded);
    }

    /**
     * Linear search over Place.values(), matching ids without regard to case. A null id matches
     * nothing, because equalsIgnoreCase returns false for null, so the method returns null.
     */
    private static Place placeOf(String id) {
        for (Place place : Place.values()) {
            if (place.getId().equalsIgnoreCase(id)) {
                return place;
            }
        }
        return null;
    }
}
