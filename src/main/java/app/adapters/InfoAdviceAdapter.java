/*
 * Lists FAQ entries grouped by category under a header row. The constructor flattens the
 * repository's FAQ categories into one list: an Integer placeholder for the header, then, for each
 * category that has entries, its title String followed by its APIFaqEntry objects. View types
 * follow the object's class (0 header, 1 section title, 2 entry). An entry row finds its section
 * by scanning back to the nearest title. setSelectedEntry stores the chosen entry and rebinds
 * every row.
 */
package app.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.data.RealmRepository;
import app.imageloader.ViewInflater;

import com.ixnevel.chateaudeversaille.activity.R;
import com.ixnevel.chateaudeversaille.activity.adapters.advice.InfoAdviceItemView;
import com.ixnevel.chateaudeversaille.activity.adapters.advice.InfoAdviceSectionView;
import com.ixnevel.chateaudeversaille.activity.model.advice.APIFaqCategory;
import com.ixnevel.chateaudeversaille.activity.model.advice.APIFaqEntry;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;

public class InfoAdviceAdapter extends RecyclerView.Adapter<InfoAdviceAdapter.ItemHolder> {

    private AbstractList<Object> items;
    private APIFaqEntry selectedEntry;

    public InfoAdviceAdapter() {
        items = new ArrayList<>();
        items.add(0);
        // A null result leaves only the header row.
        io.realm.RealmResults<APIFaqCategory> categories = RealmRepository.instance.getFaqCategories();
        if (categories != null) {
            if (categories.size() >= 2) {
                // The first two categories are listed in swapped order
                ArrayList<APIFaqCategory> c = new ArrayList<>(categories);
                // The results are copied into a plain list so the swap does not touch them;
                // categories A, B, C are listed as B, A, C.
                Collections.swap(c, 0, 1);
                for (APIFaqCategory category : c) {
                    // A category with a null or empty entry list gets no title row either, so
                    // every title in the list is followed by at least one entry.
                    if (category.getEntries() != null && !category.getEntries().isEmpty()) {
                        items.add(category.getTitle());
                        items.addAll(category.getEntries());
                    }
                }
            } else {
                // With fewer than two categories there is nothing to swap, so the results are
                // walked directly.
                for (APIFaqCategory category : categories) {
                    if (category.getEntries() != null && !category.getEntries().isEmpty()) {
                        items.add(category.getTitle());
                        items.addAll(category.getEntries());
                    }
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(InfoAdviceAdapter.ItemHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case 0:
                break;
            case 1:
                InfoAdviceSectionView view = (InfoAdviceSectionView) holder.itemView;
                view.setData((String) items.get(position));
                break;
            case 2:
                InfoAdviceItemView advice = (InfoAdviceItemView) holder.itemView;
                // Look back for the title of the section this entry belongs to
                String section = "";
                // Example: for rows [0, "A", e1, e2, "B", e3], binding e2 at position 3 walks back
                // to position 1 and uses "A". A title always comes before each entry, so the scan
                // stops before it reaches the Integer header at 0.
                int pos = position;
                while (pos >= 0) {
                    Object item = items.get(pos);
                    if (item instanceof String) {
                        section = (String) item;
                        break;
                    } else {
                        pos--;
                    }
                }
                advice.setData(section, (APIFaqEntry) items.get(position));
                // Each entry view is given the selected entry and decides how to show it; before
                // any selection is made, the call is skipped.
                if (selectedEntry != null)
                    advice.setChecked(selectedEntry);
                break;
            default:
                throw new IllegalArgumentException("No data to view to viewholder for position : " + holder.getItemViewType());
        }
    }

    @Override
    public InfoAdviceAdapter.ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                return new InfoAdviceAdapter.ItemHolder(ViewInflater.inflateFromParent(parent, R.layout.item_info_advice_header));
            case 1:
                return new InfoAdviceAdapter.ItemHolder(ViewInflater.inflateFromParent(parent, R.layout.item_info_advice_section));
            case 2:
                return new InfoAdviceAdapter.ItemHolder(ViewInflater.inflateFromParent(parent, R.layout.item_info_advice_item));
            default:
                throw new IllegalArgumentException("No holder to create for the view type : " + viewType);
        }
    }

    public void setSelectedEntry(APIFaqEntry entry) {
        selectedEntry = entry;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header, whatever object is stored there.
        if (position == 0) return 0;
        Object item = items.get(position);
        if (item instanceof String) return 1;
        else if (item instanceof APIFaqEntry) return 2;
        else return super.getItemViewType(position);
    }

    static class ItemHolder extends RecyclerView.ViewHolder {

        public ItemHolder(View view) {
            super(view);
        }

    }
}
