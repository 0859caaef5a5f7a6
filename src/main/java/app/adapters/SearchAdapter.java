/*
 * Renders a mixed search result list supplied whole through setItems: String entries become
 * section titles, routes become path rows, groups become group rows, and places become nearby or
 * station rows. getItemViewType picks the type from each entry's class, onCreateViewHolder
 * inflates the layout for it with the stored context, and onBindViewHolder re-checks each entry's
 * class before casting and setting the view's data. The list starts empty, so nothing is shown
 * until setItems is called.
 */
package app.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.imageloader.ViewInflater;

import com.ixnevel.chateaudeversaille.activity.R;
import com.ixnevel.chateaudeversaille.activity.adapters.search.SearchGroupView;
import com.ixnevel.chateaudeversaille.activity.adapters.search.SearchPathView;
import com.ixnevel.chateaudeversaille.activity.adapters.search.SearchSectionView;
import com.ixnevel.chateaudeversaille.activity.adapters.search.SearchStationView;
import com.ixnevel.chateaudeversaille.activity.model.group.APIGroup;
import com.ixnevel.chateaudeversaille.activity.model.poi.APIPlace;
import com.ixnevel.chateaudeversaille.activity.model.route.APIRoute;

import java.util.AbstractList;
import java.util.ArrayList;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.SearchHolder> {
    /**
     * setItems stores the caller's list itself, so later changes made by the caller show up in
     * this adapter too.
     */
    private AbstractList<Object> items;
    private Context context;

    public SearchAdapter(final Context context) {
        this.items = new ArrayList<>();
        this.context = context;
    }

    /**
     * True when items is set and position is below its size; every bind and type lookup goes
     * through it, so an out-of-range position leaves the row unbound or falls back to the base
     * type.
     */
    private boolean isValidPosition(final int position) {
        return items != null && position < items.size();
    }

    @Override
    public void onBindViewHolder(final SearchHolder holder, final int position) {
        switch (holder.getItemViewType()) {
            case 0:
                final SearchSectionView ss = (SearchSectionView) holder.itemView;
                // Each case binds only if the entry has the class its view type implies; otherwise
                // the recycled view keeps whatever it showed before.
                if (isValidPosition(position) && items.get(position) instanceof String) {
                    ss.setData((String) items.get(position));
                }
                break;
            case 1:
                final SearchStationView sst = (SearchStationView) holder.itemView;
                if (isValidPosition(position) && items.get(position) instanceof APIPlace) {
                    sst.setData((APIPlace) items.get(position));
                }
                break;
            case 2:
                final SearchPathView sp = (SearchPathView) holder.itemView;
                if (isValidPosition(position) && items.get(position) instanceof APIRoute) {
                    sp.setData((APIRoute) items.get(position));
                }
                break;
            case 3:
                // Types 1 and 3 bind the same SearchStationView and differ only in the layout
                // inflated for them.
                final SearchStationView st = (SearchStationView) holder.itemView;
                if (isValidPosition(position) && items.get(position) instanceof APIPlace) {
                    st.setData((APIPlace) items.get(position));
                }
                break;
            case 4:
                final SearchGroupView sg = (SearchGroupView) holder.itemView;
                if (isValidPosition(position) && items.get(position) instanceof APIGroup) {
                    sg.setData((APIGroup) items.get(position));
                }
                break;
            default:
                throw new IllegalArgumentException("No data to view to viewholder for position : " + holder.getItemViewType());
        }
    }

    @Override
    public SearchHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View view;
        switch (viewType) {
            case 0:
                // Passes the constructor's context to ViewInflater, where the other adapters
                // inflate from the parent alone.
                view = ViewInflater.inflate(context, parent, R.layout.item_search_section);
                return new SearchHolder(view);
            case 1:
                view = ViewInflater.inflate(context, parent, R.layout.item_search_nearby);
                return new SearchHolder(view);
            case 2:
                view = ViewInflater.inflate(context, parent, R.layout.item_search_path);
                return new SearchHolder(view);
            case 3:
                view = ViewInflater.inflate(context, parent, R.layout.item_search_station);
                return new SearchHolder(view);
            case 4:
                view = ViewInflater.inflate(context, parent, R.layout.item_search_group);
                return new SearchHolder(view);
            default:
                throw new IllegalArgumentException("No holder to create for the view type : " + viewType);
        }
    }

    public void setItems(final AbstractList<Object> all) {
        items = all;
        // Every row is redrawn after the swap; no per-item change is reported.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(final int position) {
        if (isValidPosition(position)) {
            final Object entry = items.get(position);
            if (entry instanceof String) {
                return 0;
            }

            if (entry instanceof APIRoute) {
                return 2;
            }

            if (entry instanceof APIPlace) {
                // places without a number use the nearby layout
                return ((APIPlace) entry).getNumber() == 0 ? 1 : 3;
            }

            if (entry instanceof APIGroup) {
                return 4;
            }
        }

        // Unhandled entries get the base adapter's default type, 0, the section type; the bind for
        // type 0 then skips them because they are not Strings.
        return super.getItemViewType(position);
    }

    static class SearchHolder extends RecyclerView.ViewHolder {
        public SearchHolder(final View view) {
            super(view);
        }
    }

}
