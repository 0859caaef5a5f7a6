/*
 * Variant of PlayerAdapter that keeps its item list, count, view types and setPlace, and only
 * swaps the header and track layouts for playlist ones. Binding is the same as in the parent: the
 * header is left unbound and each track row receives the current place and its station.
 */
package app.adapters;

import android.view.View;
import android.view.ViewGroup;

import app.imageloader.ViewInflater;

import com.ixnevel.chateaudeversaille.activity.R;
import com.ixnevel.chateaudeversaille.activity.adapters.player.PlayerItemView;
import com.ixnevel.chateaudeversaille.activity.model.poi.APIPlace;
import com.ixnevel.chateaudeversaille.activity.model.route.APIRoute;

public class PlaylistAdapter extends PlayerAdapter {
    public PlaylistAdapter(final APIRoute route, final APIPlace place) {
        super(route, place);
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

    /**
     * The track layout must still produce a PlayerItemView, since onBindViewHolder casts itemView
     * to it for type 1.
     */
    @Override
    public PlayerHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View view;
        switch (viewType) {
            case 0:
                view = ViewInflater.inflateFromParent(parent, R.layout.item_playlist_header);
                return new PlayerHolder(view);
            case 1:
                view = ViewInflater.inflateFromParent(parent, R.layout.item_playlist_track);
                return new PlayerHolder(view);
            default:
                throw new IllegalArgumentException("No holder to create for the view type : " + viewType);
        }
    }
}
