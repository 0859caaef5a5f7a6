/*
 * Feeds a fixed keypad of twelve cells to a RecyclerView: the first eleven cells are number views
 * and the last is a delete view. getItemViewType picks the cell kind from the position,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder hands each cell the
 * callback given to the constructor. Key presses therefore go straight from the cell views to the
 * caller without passing back through the adapter.
 */
package app.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixnevel.chateaudeversaille.activity.R;
import com.ixnevel.chateaudeversaille.activity.adapters.number.DeleteView;
import com.ixnevel.chateaudeversaille.activity.adapters.number.DeleteView.DeleteCallback;
import com.ixnevel.chateaudeversaille.activity.adapters.number.NumberView;
import com.ixnevel.chateaudeversaille.activity.adapters.number.NumberView.NumberCallback;

import app.imageloader.ViewInflater;

public class NumberPadAdapter extends RecyclerView.Adapter<NumberPadAdapter.PadHolder> {

    /**
     * View type codes returned by getItemViewType and switched on in both onCreateViewHolder and
     * onBindViewHolder; any other value makes those methods throw.
     */
    private static final int TYPE_NUMBER = 0;
    private static final int TYPE_DELETE = 1;

    // References
    private NumberCallback numberCallback;
    private DeleteCallback deleteCallback;

    public NumberPadAdapter(NumberCallback numberCallback, DeleteCallback deleteCallback) {
        this.numberCallback = numberCallback;
        this.deleteCallback = deleteCallback;
    }

    @Override
    public void onBindViewHolder(PadHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case TYPE_NUMBER: {
                NumberView number = (NumberView) holder.itemView;
                // The adapter position itself is the cell's data, so cell 0 gets 0 and cell 10
                // gets 10.
                number.setData(position);
                number.setCallback(numberCallback);
                break;
            }
            case TYPE_DELETE:{
                DeleteView delete = (DeleteView) holder.itemView;
                delete.setCallback(deleteCallback);
                break;
            }
            default: {
                throw new IllegalArgumentException("No data to view to viewholder for position : " + holder.getItemViewType());
            }
        }
    }

    @Override
    public PadHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_NUMBER: {
                return new PadHolder(
                        ViewInflater.inflateFromParent(parent, R.layout.item_number));
            }
            case TYPE_DELETE: {
                return new PadHolder(
                        ViewInflater.inflateFromParent(parent, R.layout.item_delete));
            }
            default: {
                throw new IllegalArgumentException("No holder to create for the view type : " + viewType);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position is the delete key: with twelve items, position 11 gives
        // TYPE_DELETE and positions 0 to 10 give TYPE_NUMBER.
        if (position == getItemCount() - 1) {
            return TYPE_DELETE;
        }
        return TYPE_NUMBER;
    }

    @Override
    public int getItemCount() {
        // Fixed size; changing it also moves the delete key, since getItemViewType derives the
        // delete position from this count.
        return 12;
    }

    static class PadHolder extends RecyclerView.ViewHolder {
        public PadHolder(View itemView) {
            super(itemView);
        }
    }
}
