/*
 * Shows a bonus's images as a horizontal list inside one row. The layout manager is set once in
 * the constructor. Each bind replaces the public adapter with a new StationImageAdapter built from
 * the bonus.
 */
package app.ui.holders;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnevel.chateaudeversaille.activity.R;
import com.ixnevel.chateaudeversaille.activity.model.poi.APIBonus;

import app.adapters.StationImageAdapter;

public class BonusListViewHolder extends RecyclerView.ViewHolder {

    private RecyclerView recyclerView;

    public StationImageAdapter adapter;

    public BonusListViewHolder(View itemView) {
        super(itemView);

        recyclerView = itemView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext().getApplicationContext(),
                LinearLayoutManager.HORIZONTAL, false)
        );
        // Turned off so this inner list does not take part in the parent's nested scrolling.
        recyclerView.setNestedScrollingEnabled(false);
    }

    public void bind(final APIBonus bonus) {
        // A fresh adapter on each bind keeps the previous bonus's items out of a reused row.
        adapter = new StationImageAdapter(bonus);
        recyclerView.setAdapter(adapter);
    }
}
