/*
 * Lists favorite stations grouped by route: each route header row is followed by the places stored
 * under it. rebuildItems flattens the routes list of (route, places) pairs into items;
 * getItemViewType gives 0 for a route and 1 for a place, and binding a place looks upward for its
 * route header. removeFavorite, reached through RemovableItem, deletes a place row, drops a header
 * left empty, removes the place from FavoritesStore and shows a snackbar naming it. setRoutes
 * replaces the data and redraws everything.
 */
package app.adapters;

import app.listeners.ContextAware;
import app.listeners.RemovableItem;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.imageloader.SnackbarHelper;
import app.imageloader.ViewInflater;
import app.storage.FavoritesStore;

import com.google.android.material.snackbar.Snackbar;
import com.ixnevel.chateaudeversaille.activity.R;
import com.ixnevel.chateaudeversaille.activity.adapters.favorite.FavoritePathView;
import com.ixnevel.chateaudeversaille.activity.adapters.favorite.FavoriteStationView;
import com.ixnevel.chateaudeversaille.activity.model.poi.APIPlace;
import com.ixnevel.chateaudeversaille.activity.model.route.APIRoute;

import tuples.Pair2;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Locale;

public class FavoriteAdapter extends RecyclerView.Adapter<FavoriteAdapter.FavoriteHolder> implements RemovableItem {
    /**
     * Source pairs: first is the route, second the places saved for it. items is derived from this
     * list, and removing a row changes only items, not these pairs.
     */
    private ArrayList<Pair2<APIRoute, AbstractList<APIPlace>>> routes;
    private ArrayList<Object> items;
    /**
     * Supplies the application context passed to FavoritesStore, the string resources, and the
     * recycler view that anchors the snackbar.
     */
    private Activity activity;

    public FavoriteAdapter(final Activity context, final ArrayList<Pair2<APIRoute, AbstractList<APIPlace>>> routes) {
        activity = context;
        this.routes = routes;
        rebuildItems();
    }

    private void rebuildItems() {
        items = new ArrayList<>();
        // Example: routes [(R1, [A, B]), (R2, [C])] become [R1, A, B, R2, C]. A route with no
        // places still gets a header row.
        for (Pair2<APIRoute, AbstractList<APIPlace>> route : routes) {
            items.add(route.first);
            items.addAll(route.second);
        }
    }

    // Removes the item, then drops a route header left without any station under it
    private void removeFromItems(final int position, final Object object) {
        // The whole list is refreshed before the check below, so its notify calls come after a
        // full refresh.
        items.remove(position);
        notifyDataSetChanged();
        // Example with [R1, A, R2, C]: removing A at position 1 leaves [R1, R2, C]; index 0 is R1
        // and index 1 is R2, so R1 goes too. Removing C at position 3 leaves [R1, A, R2]; index 2
        // is R2 and is the last row, so it is dropped as well.
        int i = position - 1;
        if (i >= 0) {
            Object o = items.get(i);
            // Only the row just above the removed station is checked: it is removed when it is a
            // header directly followed by another header or by the end of the list.
            if (o instanceof APIRoute && i+1 < items.size()) {
                if (items.get(i+1) instanceof APIRoute) {
                    items.remove(o);
                    notifyItemRemoved(i);

                    return;
                }
            } else if (o instanceof APIRoute && i == items.size() -1) {
                items.remove(o);
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public void removeFavorite(final int position) {
        // Only place rows can be removed; a header position or an out-of-range position does
        // nothing.
        if (items != null && position < items.size()) {
            Object object = items.get(position);
            if (object instanceof APIPlace) {
                removeFromItems(position, object);
                final APIPlace place = (APIPlace) object;
                // The store call receives only the place, not the route it was listed under.
                FavoritesStore.instance.removeFavorite(activity.getApplicationContext(), place);

                // The message is the favorite_remove string formatted with the place title using
                // Locale.US, anchored on the recycler_view found in the activity.
                final Snackbar snackbar = Snackbar.make(activity.findViewById(R.id.recycler_view), String.format(Locale.US, activity.getString(R.string.favorite_remove), place.getTitle()), Snackbar.LENGTH_LONG);
                SnackbarHelper.limitMessageLines(snackbar);
                snackbar.show();
            }
        }
    }

    @Override
    public void onBindViewHolder(final FavoriteHolder holder, final int position) {
        switch (holder.getItemViewType()) {
            case 0:
                final FavoritePathView fvp = (FavoritePathView) holder.itemView;
                fvp.setData((APIRoute) items.get(position));
                break;
            case 1:
                final FavoriteStationView fvs = (FavoriteStationView) holder.itemView;
                // the station belongs to the closest route header above it
                for (int i = position; i >= 0; i--) {
                    if (items.get(i) instanceof APIRoute) {
                        fvs.setData((APIRoute) items.get(i), (APIPlace) items.get(position));

                        break;
                    }
                }
                break;
            default:
                throw new IllegalArgumentException("No data to view to viewholder for position : " + holder.getItemViewType());
        }
    }

    @Override
    public FavoriteHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View view;
        switch (viewType) {
            case 0:
                view = ViewInflater.inflateFromParent(parent, R.layout.item_favorite_path);
                return new FavoriteHolder(view);
            case 1:
                view = ViewInflater.inflateFromParent(parent, R.layout.item_favorite_station);
                return new FavoriteHolder(view);
            default:
                throw new IllegalArgumentException("No holder to create for the view type : " + viewType);
        }
    }

    /**
     * Rebuilds items from scratch, so rows removed earlier through removeFavorite stay gone only
     * if the new routes omit them.
     */
    public void setRoutes(final ArrayList<Pair2<APIRoute, AbstractList<APIPlace>>> routes) {
        this.routes = routes;
        rebuildItems();

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(final int position) {
        if (items != null && position < items.size()) {
            final Object entry = items.get(position);
            if (entry instanceof APIRoute) {
                return 0;
            }

            if (entry instanceof APIPlace) {
                return 1;
            }
        }

        return super.getItemViewType(position);
    }

    /**
     * attachContext from ContextAware has an empty body, so the holder keeps no context.
     */
    static class FavoriteHolder extends RecyclerView.ViewHolder implements ContextAware {
        public FavoriteHolder(final View view) {
            super(view);
        }

        @Override
        public void attachContext(final Context context) {

        }
    }
}
