/*
 * Adds swipe-to-remove to a RecyclerView through ItemTouchHelper. The constructor enables left and
 * right swipes and no drag, getSwipeDirs turns swiping off per row, and onSwiped hands the adapter
 * position to the RemovableItem, which does the removal.
 */
package swipe;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.listeners.RemovableItem;

/**
 * Swipe left or right removes the row from the list. Rows of type 0 (headers) do not swipe.
 */
public class SwipeCallback extends ItemTouchHelper.SimpleCallback {

    private final Context context;
    private final RemovableItem removableItem;

    public SwipeCallback(Context context, RemovableItem removableItem) {
        super(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        this.context = context;
        this.removableItem = removableItem;
    }

    @Override
    public int getSwipeDirs(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Returning 0 gives no swipe direction at all, so a row whose view type is 0 can't be
        // swiped away.
        if (viewHolder.getItemViewType() == 0) {
            return 0;
        }
        return super.getSwipeDirs(recyclerView, viewHolder);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        int position = viewHolder.getAdapterPosition();
        // A holder can lose its adapter position after a data change that is not yet laid out;
        // such a swipe is dropped rather than passing -1 on.
        if (position != RecyclerView.NO_POSITION) {
            removableItem.removeFavorite(position);
        }
    }
}
