/*
 * Shows a route's stations under a header row, passing the current place to each station row
 * alongside its own station. rebuildItems puts a placeholder at index 0 and the stations after it,
 * so adapter positions match items indexes directly. Position 0 is view type 0 (the header, left
 * unbound) and every other position is type 1. setPlace swaps the current place and redraws all
 * rows, and PlaylistAdapter reuses this state with other layouts.
 */
package app.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.imageloader.ViewInflater;

import com.ixnevel.chateaudeversaille.activity.R;
import com.ixnevel.chateaudeversaille.activity.adapters.player.PlayerItemView;
import com.ixnevel.chateaudeversaille.activity.model.poi.APIPlace;
import com.ixnevel.chateaudeversaille.activity.model.route.APIRoute;

import java.util.ArrayList;

public class PlayerAdapter extends RecyclerView.Adapter<PlayerAdapter.PlayerHolder> {
    /**
     * Protected so PlaylistAdapter binds from the same route, place and items.
     */
    protected APIRoute route;
    protected APIPlace place;
    protected ArrayList<Object> items;

    public PlayerAdapter(final APIRoute route, final APIPlace place) {
        super();
        this.route = route;
        this.place = place;

        rebuildItems();
    }

    private void rebuildItems() {
        items = new ArrayList<>();
        // placeholder entry for the header at position 0
        items.add(0);
        if (route != null && route.getStations() != null) {
            items.addAll(route.getStations());
        }
    }

    @Override
    public void onBindViewHolder(final PlayerHolder holder, final int position) {
        switch (holder.getItemViewType()) {
            case 0:
                break;
            case 1:
                ((PlayerItemView) holder.itemView).setData(place, (APIPlace) items.get(position));
                break;
            default:
                throw new IllegalArgumentException("No data to view to viewholder for position : " + holder.getItemViewType());
        }
    }

    @Override
    public PlayerHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View view;
        switch (viewType) {
            case 0:
                view = ViewInflater.inflateFromParent(parent, R.layout.item_player_header);
                return new PlayerHolder(view);
            case 1:
                view = ViewInflater.inflateFromParent(parent, R.layout.item_player_track);
                return new PlayerHolder(view);
            default:
                throw new IllegalArgumentException("No holder to create for the view type : " + viewType);
        }
    }

    public void setPlace(final APIPlace place) {
        this.place = place;
        // Rebuilds from the same route; only place changes, so every row is redrawn to reflect it.
        rebuildItems();

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A route with zero or one station shows nothing, not even the header; with n > 1 stations
        // the list has n + 1 rows, matching the size of items.
        return route != null && route.getStations() != null && route.getStations().size() > 1 ? route.getStations().size() + 1 : 0;
    }

    @Override
    public int getItemViewType(final int position) {
        if (position == 0) {
            return 0;
        }

        return 1;
    }

    public static class PlayerHolder extends RecyclerView.ViewHolder {
        public PlayerHolder(final View view) {
            super(view);
        }
    }
}
