/*
 * Shows each media of a bonus as a video cell and reports taps through mediaClicks. The item count
 * reads bonus.getMedias() on every call, and every row uses the same holder and layout, so no view
 * types are defined.
 */
package app.adapters;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixnevel.chateaudeversaille.activity.R;
import com.ixnevel.chateaudeversaille.activity.model.access.APIMedia;
import com.ixnevel.chateaudeversaille.activity.model.poi.APIBonus;

import app.imageloader.ViewInflater;
import app.ui.holders.VideoViewHolder;
import com.jakewharton.rxrelay2.PublishRelay;

public class StationVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // Data
    private APIBonus bonus;

    // Observables
    public PublishRelay<APIMedia> mediaClicks = PublishRelay.create();

    public StationVideoAdapter(APIBonus bonus) {
        this.bonus = bonus;
    }

    @Override
    public int getItemCount() {
        // A null media list shows no rows rather than failing.
        if (bonus.getMedias() != null) {
            return bonus.getMedias().size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VideoViewHolder viewHolder = (VideoViewHolder) holder;
        viewHolder.bind(bonus.getMedias().get(position));

        // The listener is replaced on each bind and emits the media at the position this row was
        // bound with.
        viewHolder.itemView.setOnClickListener(view -> mediaClicks.accept(bonus.getMedias().get(position)));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VideoViewHolder(ViewInflater.inflateFromParent(parent, R.layout.item_station_video));
    }
}
