/*
 * Lists access entries under a single header row. The row list is built once in the constructor: a
 * placeholder Integer at index 0, followed by the repository's accesses in the order
 * getSortedAccesses returns them. View type 0 is the header and 1 is an access row.
 * setSelectedAccess stores the chosen access and rebinds every row so each access view can reflect
 * it.
 */
package app.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.data.RealmRepository;
import app.imageloader.ViewInflater;

import com.ixnevel.chateaudeversaille.activity.R;
import com.ixnevel.chateaudeversaille.activity.adapters.access.InfoAccessItemView;
import com.ixnevel.chateaudeversaille.activity.model.access.APIAccess;

import java.util.AbstractList;
import java.util.ArrayList;

public class InfoAccessAdapter extends RecyclerView.Adapter<InfoAccessAdapter.ItemHolder> {

    private AbstractList<Object> items;
    private APIAccess selectedAccess;

    public InfoAccessAdapter() {
        items = new ArrayList<>();
        // Placeholder for the header row; only its position matters and its value is never read.
        items.add(0);
        items.addAll(RealmRepository.instance.getSortedAccesses());
    }

    @Override
    public void onBindViewHolder(InfoAccessAdapter.ItemHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case 0:
                break;
            case 1:
                InfoAccessItemView view = (InfoAccessItemView) holder.itemView;
                view.setData((APIAccess) items.get(position));
                // Each access row is given the selected access and decides how to show it; before
                // any selection is made, this call is skipped.
                if (selectedAccess != null)
                    view.setChecked(selectedAccess);
                break;
            default:
                throw new IllegalArgumentException("No data to view to viewholder for position : " + holder.getItemViewType());
        }
    }

    @Override
    public InfoAccessAdapter.ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                return new InfoAccessAdapter.ItemHolder(ViewInflater.inflateFromParent(parent, R.layout.item_info_access_header));
            case 1:
                return new InfoAccessAdapter.ItemHolder(ViewInflater.inflateFromParent(parent, R.layout.item_info_access_item));
            default:
                throw new IllegalArgumentException("No holder to create for the view type : " + viewType);
        }
    }

    public void setSelectedAccess(APIAccess access) {
        this.selectedAccess = access;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) return 0;
        // An object other than an access after index 0 falls back to the base type 0, the header
        // layout.
        if (items.get(position) instanceof APIAccess) return 1;
        else return super.getItemViewType(position);
    }

    static class ItemHolder extends RecyclerView.ViewHolder {

        public ItemHolder(View view) {
            super(view);
        }

    }
}
