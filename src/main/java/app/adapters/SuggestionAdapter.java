/*
 * Shows schedules as suggestion cards and emits the id of a tapped card through idSelected. It
 * starts empty; setSchedules supplies or replaces the list and rebinds every row. On phones each
 * card is resized at bind time from the screen width instead of keeping the layout's own size.
 */
package app.adapters;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixnevel.chateaudeversaille.activity.R;
import com.ixnevel.chateaudeversaille.activity.model.apischedule.InfoSchedule;

import java.util.ArrayList;

import suggestion.AssetFiles;

import app.imageloader.ScreenUtils;
import app.imageloader.ViewInflater;
import com.jakewharton.rxrelay2.PublishRelay;

public class SuggestionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    // Data
    private ArrayList<InfoSchedule> schedules;

    // Observable
    public PublishRelay<String> idSelected = PublishRelay.create();

    public void setSchedules(ArrayList<InfoSchedule> schedules) {
        this.schedules = schedules;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (schedules != null) {
            return schedules.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AssetFiles assetFiles = (AssetFiles) holder;
        // Guards both a null list and a position past its end, leaving the holder unbound in those
        // cases.
        if (schedules != null && position < schedules.size()) {
            assetFiles.bind(schedules.get(position));
            assetFiles.itemView.setOnClickListener(view -> {
                // The schedules field is read at tap time, so the id comes from whichever list is
                // set when the tap happens.
                idSelected.accept(schedules.get(position).getId());
            });

            // On phones, the item is sized from the screen width
            if (holder.itemView.getContext().getResources().getBoolean(R.bool.is_phone)) {
                ViewGroup.MarginLayoutParams layoutParams =
                        (RecyclerView.LayoutParams) assetFiles.itemView.getLayoutParams();
                // Width is 2.2/5 of the screen width; for example 1080 px gives 1080 × 2.2 / 5 =
                // 475.2, truncated to 475.
                layoutParams.width =
                        (int) (ScreenUtils.getScreenWidth(holder.itemView.getContext()) * 2.2 / 5f);
                // Height keeps a fixed 1.45 ratio to the width: 475 × 1.45 = 688.75, truncated to
                // 688.
                layoutParams.height = (int) (layoutParams.width * 1.45);
                assetFiles.itemView.setLayoutParams(layoutParams);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AssetFiles(ViewInflater.inflateFromParent(parent, R.layout.item_welcome_item_suggestion));
    }

}
