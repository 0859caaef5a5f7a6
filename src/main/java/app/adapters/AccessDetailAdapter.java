/*
 * Shows one access entry in a RecyclerView as a header row followed by one row per link. The
 * constructor copies the entry's links into items, and every adapter position is offset by one
 * against that list because position 0 is reserved for the header. getItemViewType picks 0 for the
 * header and 1 for a link, onCreateViewHolder inflates the matching layout, and onBindViewHolder
 * casts the item view to the header or link view type and fills it. The header also receives the
 * callback passed in at construction.
 */
package app.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.imageloader.ViewInflater;

import com.ixnevel.chateaudeversaille.activity.R;
import com.ixnevel.chateaudeversaille.activity.adapters.access.detail.ADHeaderView;
import com.ixnevel.chateaudeversaille.activity.adapters.access.detail.ADLinkView;
import com.ixnevel.chateaudeversaille.activity.model.access.APIAccess;
import com.ixnevel.chateaudeversaille.activity.model.access.APIAccessLink;

import java.util.AbstractList;
import java.util.ArrayList;

public class AccessDetailAdapter extends RecyclerView.Adapter<AccessDetailAdapter.AccessDetailHolder> {
    private APIAccess access;
    /**
     * Holds only the links; the header has no entry here, so position p maps to items index p - 1.
     */
    private AbstractList<Object> items;
    private ADHeaderView.HeaderCallback callback;

    public AccessDetailAdapter(final APIAccess access, final ADHeaderView.HeaderCallback callback) {
        this.access = access;
        this.callback = callback;

        this.items = new ArrayList<>();
        // A null or empty link list leaves items empty, which still yields a header-only list of
        // one row.
        if (access.getLinks() != null && access.getLinks().size() > 0) {
            this.items.addAll(access.getLinks());
        }
    }

    @Override
    public void onBindViewHolder(final AccessDetailHolder holder, final int position) {
        // Switches on the holder's view type rather than the position, so each cast below must
        // agree with the layout inflated for that type in onCreateViewHolder.
        switch (holder.getItemViewType()) {
            case 0:
                final ADHeaderView adHeader = (ADHeaderView) holder.itemView;
                adHeader.setCallback(callback);
                adHeader.setData(access);
                break;
            case 1:
                // position 0 is the header, links start at position 1
                ((ADLinkView) holder.itemView).setData((APIAccessLink) items.get(position - 1));
                break;
            default:
                throw new IllegalArgumentException("No data to view to viewholder for position : " + holder.getItemViewType());
        }

    }

    @Override
    public AccessDetailHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View view;
        switch (viewType) {
            case 0:
                view = ViewInflater.inflateFromParent(parent, R.layout.item_access_detail_header);
                return new AccessDetailHolder(view);
            case 1:
                view = ViewInflater.inflateFromParent(parent, R.layout.item_access_detail_link);
                return new AccessDetailHolder(view);
            default:
                throw new IllegalArgumentException("No holder to create for the view type : " + viewType);
        }
    }

    @Override
    public int getItemCount() {
        // Adds one for the header: three links give four rows, no links give one.
        return items == null || items.isEmpty() ? 1 : items.size() + 1;
    }

    @Override
    public int getItemViewType(final int position) {
        if (position == 0) {
            return 0;
        }

        // Example: position 2 reads items index 1. An entry that is not a link falls through to
        // the base adapter's default type.
        if (items.get(position - 1) instanceof APIAccessLink) {
            return 1;
        }

        return super.getItemViewType(position);
    }

    /**
     * Plain holder; the header or link view is reached through itemView.
     */
    static class AccessDetailHolder extends RecyclerView.ViewHolder {
        public AccessDetailHolder(final View view) {
            super(view);
        }
    }
}
