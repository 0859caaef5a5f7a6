/*
 * Shows a list of place schedules under a single header row and keeps at most one entry expanded
 * at a time. Adapter position 0 is the header and positions 1 to n map to schedules index 0 to
 * n-1, so every lookup adds or subtracts one. expandedPosition holds the expanded adapter
 * position, or -1, and is set by the constructor, selectById or an entry click. An entry click
 * also runs a fade transition on the RecyclerView, during which its touch listener swallows input.
 * Header taps are pushed to primaryClicks or secondaryClicks for the caller to observe.
 */
package app.adapters;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.batch.android.Batch;
import com.ixnevel.chateaudeversaille.activity.R;
import com.ixnevel.chateaudeversaille.activity.model.apischedule.InfoSchedule;
import com.ixnevel.chateaudeversaille.activity.model.apischedule.Place;
import com.transitionseverywhere.Fade;
import com.transitionseverywhere.Transition;
import com.transitionseverywhere.TransitionManager;

import java.util.ArrayList;
import java.util.Calendar;

import schedule.EntryHolder;
import schedule.HeaderHolder;

import app.imageloader.InterpolatorProvider;
import app.imageloader.ViewInflater;
import com.jakewharton.rxrelay2.PublishRelay;

public class OpeningHoursAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ENTRY = 1;

    // Data
    private ArrayList<InfoSchedule> schedules;
    /**
     * Passed to the header on every bind; setCalendar replaces it and rebinds all rows.
     */
    private Calendar calendar;
    /**
     * Adapter position, not list index, of the expanded entry; -1 means none is expanded.
     */
    private int expandedPosition = -1;

    /**
     * Transition to animate the change in expand status
     */
    private Transition transition;

    /**
     * References
     */
    private RecyclerView recyclerView;

    /**
     * Touch listener
     */
    private View.OnTouchListener touchListener = (v, event) -> consumeTouch(v, event);

    /**
     * Observables
     */
    public PublishRelay<Boolean> primaryClicks = PublishRelay.create();
    /**
     * Both relays emit true: primaryClicks for the header title or icon, secondaryClicks for the
     * header action.
     */
    public PublishRelay<Boolean> secondaryClicks = PublishRelay.create();

    /**
     * Constructor
     */
    public OpeningHoursAdapter(RecyclerView recyclerView, String placeToSelect,
                               ArrayList<InfoSchedule> schedules, Calendar calendar) {

        this.schedules = schedules;
        this.calendar = calendar;

        // Retrieving expanded id
        if (indexOfId(placeToSelect) == -1) {
            expandedPosition = -1;
        }
        else {
            // indexOfId already returns the header-offset position, so an id found at list index 0
            // expands adapter position 1.
            expandedPosition = indexOfId(placeToSelect);
        }

        // Inits
        this.recyclerView = recyclerView;
        transition = new Fade();
        // The touch listener swallows every touch on the list from the start of the transition to
        // its end.
        transition.setDuration(700L);
        transition.setInterpolator(InterpolatorProvider.getInterpolator());
        transition.addListener(new Transition.TransitionListener() {
            @Override
            public void onTransitionCancel(Transition transition) {

            }

            @Override
            public void onTransitionEnd(Transition transition) {
                recyclerView.setOnTouchListener(null);
            }

            @Override
            public void onTransitionPause(Transition transition) {

            }

            @Override
            public void onTransitionStart(Transition transition) {
                recyclerView.setOnTouchListener(touchListener);
            }

            @Override
            public void onTransitionResume(Transition transition) {

            }
        });
    }

    /**
     * Matches ids case-insensitively and returns the adapter position, one past the list index, so
     * an id at index 2 returns 3; -1 when no schedule matches.
     */
    public int indexOfId(String id) {
        for (int i = 0; i < schedules.size(); i++) {
            if (schedules.get(i).getId().equalsIgnoreCase(id)) {
                return i + 1;
            }
        }

        return -1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        }
        return TYPE_ENTRY;
    }

    @Override
    public int getItemCount() {
        // A null list still leaves the header row, so the count never drops below one.
        if (schedules != null) {
            return schedules.size() + 1;
        }

        return 1;
    }

    /**
     * Allows to update the calendar of the adapter
     */
    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
        notifyDataSetChanged();
    }

    /**
     * Allows to select a new place to be expanded
     */
    public void selectById(String id) {

        // Unlike an entry click, this starts no transition and does not collapse an id that is
        // already expanded; an unknown id leaves the current expansion unchanged.
        for (int i = 0; i < schedules.size(); i++) {
            if (schedules.get(i).getId().equalsIgnoreCase(id)) {
                if (expandedPosition != -1) {
                    // Payload 2 goes to the row being closed and payload 1 to the row being
                    // opened, the same pairing onEntryClick uses.
                    notifyItemChanged(expandedPosition, 2);
                }
                expandedPosition = i+1;
                notifyItemChanged(expandedPosition, 1);
                break;
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case TYPE_HEADER: {
                HeaderHolder header = (HeaderHolder) holder;
                header.bind(calendar);

                // Listeners are set on every bind, replacing the ones from the previous bind of
                // this holder.
                header.title.setOnClickListener(view -> onHeaderTitleClick(view));
                header.icon.setOnClickListener(view -> onHeaderIconClick(view));
                header.action.setOnClickListener(view -> onHeaderActionClick(view));
                break;
            }
            case TYPE_ENTRY:{
                EntryHolder entry = (EntryHolder) holder;
                int listPosition = position - 1;
                // Guards against binding a position past the list; setExpanded still runs either
                // way.
                if (listPosition < schedules.size()) {
                    entry.bind(schedules.get(listPosition));
                }

                // Each bind recomputes the expand state from expandedPosition, so a recycled
                // holder does not keep the state of the row it showed before.
                entry.setExpanded(position == expandedPosition);
                break;
            }
            default: {
                throw new IllegalArgumentException("No data to view to viewholder for position : " + holder.getItemViewType());
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_HEADER: {
                return new HeaderHolder(ViewInflater.inflateFromParent(parent, R.layout.item_info_schedule_header));
            }
            case TYPE_ENTRY: {
                EntryHolder holder = new EntryHolder(
                        ViewInflater.inflateFromParent(parent, R.layout.item_info_schedule_item));
                // Set once at creation; the click reads the holder's current adapter position at
                // tap time rather than the position it was bound with.
                holder.itemView.setOnClickListener(view ->
                        onEntryClick(holder, view));
                return holder;
            }
            default: {
                throw new IllegalArgumentException("No holder to create for the view type : " + viewType);
            }
        }
    }

    private void onHeaderTitleClick(View view) {
        primaryClicks.accept(true);
    }

    private void onHeaderIconClick(View view) {
        primaryClicks.accept(true);
    }

    private void onHeaderActionClick(View view) {
        secondaryClicks.accept(true);
    }

    private void onEntryClick(EntryHolder holder, View view) {
        int position = holder.getAdapterPosition();
        // -1 is RecyclerView.NO_POSITION, returned while the holder has no valid adapter position;
        // the click is ignored then.
        if (position == -1) return;

        String id = "";
        // The analytics label is the localized name of the matching place; an id matching none of
        // the five places keeps the initial value.
        InfoSchedule schedule = schedules.get(position - 1);
        if (schedule.getId().equalsIgnoreCase(Place.PALACE.getId())) {
            id = holder.itemView.getResources().getString(Place.PALACE.getNameRes());
        } else if (schedule.getId().equalsIgnoreCase(Place.GARDEN.getId())) {
            id = holder.itemView.getResources().getString(Place.GARDEN.getNameRes());
        } else if (schedule.getId().equalsIgnoreCase(Place.TRIANON.getId())) {
            id = holder.itemView.getResources().getString(Place.TRIANON.getNameRes());
        } else if (schedule.getId().equalsIgnoreCase(Place.COACH.getId())) {
            id = holder.itemView.getResources().getString(Place.COACH.getNameRes());
        } else if (schedule.getId().equalsIgnoreCase(Place.PARK.getId())) {
            id = holder.itemView.getResources().getString(Place.PARK.getNameRes());
        }

        Batch.User.trackEvent("checked_opening_hours", id);

        // Starting transition
        TransitionManager.beginDelayedTransition(recyclerView, transition);

        // Closing previously opened item
        if (expandedPosition != -1) {
            // Notifying after beginDelayedTransition makes both the close and the open fade over
            // the 700 ms transition.
            notifyItemChanged(expandedPosition, 2);
        }

        // Example: with row 2 expanded, a tap on row 3 closes 2 and opens 3; a second tap on 3
        // closes 3 and leaves expandedPosition at -1.
        if (expandedPosition != position){

            // If the new selection is not the same as the previous one, we expand it
            expandedPosition = position;
            notifyItemChanged(position, 1);
        } else {

            // If the two items are the same, the user collapsed it and we remove the expandedPosition
            expandedPosition = -1;
        }
    }

    /**
     * Returning true marks every touch as consumed, so taps reach no row while this listener is
     * attached.
     */
    private static boolean consumeTouch(View view, MotionEvent event) {
        return true;
    }
}
