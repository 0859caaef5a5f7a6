package welcome;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnevel.chateaudeversaille.activity.R;
import com.ixnevel.chateaudeversaille.activity.model.apischedule.InfoSchedule;

import java.util.ArrayList;

import app.adapters.SuggestionAdapter;
import io.reactivex.Observable;

/**
 * Top of the home screen (item_welcome_suggestion): the opening-hours cards of the day, one per
 * place (SuggestionAdapter), and the three buttons.
 */
public class SuggestionViewHolder extends RecyclerView.ViewHolder {

    /**
     * The cards list; queryRelay gives the schedule id of the tapped card.
     */
    public static class SchedulesView {
        public final RecyclerView recyclerView;
        public final SuggestionAdapter adapter = new SuggestionAdapter();
        public final Observable<String> queryRelay = adapter.idSelected;

        SchedulesView(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
            recyclerView.setAdapter(adapter);
        }
    }

    public View firstButton;
    public View secondButton;
    public View thirdButton;
    public SchedulesView searchView;

    public SuggestionViewHolder(View itemView) {
        super(itemView);
        firstButton = itemView.findViewById(R.id.first_button);
        secondButton = itemView.findViewById(R.id.second_button);
        thirdButton = itemView.findViewById(R.id.third_button);
        RecyclerView recyclerView = itemView.findViewById(R.id.recycler_view);
        // The cards scroll sideways.
        recyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), RecyclerView.HORIZONTAL, false));
        searchView = new SchedulesView(recyclerView);
    }

    public void bind(ArrayList<InfoSchedule> schedules) {
        searchView.adapter.setSchedules(schedules);
    }
}
