/*
 * Lists category filters as rows: a header row, then the categories of each stored section, with
 * placeholder rows after a section when needed. Rows are an Integer-or-APICategory list built once
 * in the constructor from the repository's sections. getItemViewType tells the header (index 0),
 * placeholders (any other Integer) and categories apart, and onBindViewHolder marks each category
 * checked or not against checkedIds. Header and category views report user actions directly to the
 * hosting Context when it implements their callback interfaces.
 */
package app.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixnevel.chateaudeversaille.activity.R;
import com.ixnevel.chateaudeversaille.activity.adapters.search.filter.SearchFilterHeaderView;
import com.ixnevel.chateaudeversaille.activity.adapters.search.filter.SearchFilterView;
import com.ixnevel.chateaudeversaille.activity.model.category.APICategory;
import com.ixnevel.chateaudeversaille.activity.model.section.APICategorySection;

import app.data.RealmRepository;
import app.imageloader.ViewInflater;

import java.util.AbstractList;
import java.util.ArrayList;

public class FilterCategoryAdapter extends RecyclerView.Adapter<FilterCategoryAdapter.ItemHolder> {

    private Context context;
    /**
     * Ids of the categories shown as checked; a null list makes every category show checked.
     */
    private ArrayList<Integer> checkedIds;
    private AbstractList<Object> items;
    private io.realm.RealmResults<APICategorySection> sections;

    public FilterCategoryAdapter(Context context, ArrayList<Integer> checkedIds) {
        this.context = context;
        this.checkedIds = checkedIds;
        items = new ArrayList<>();
        // Index 0 is the header row; only its position and its Integer type are used, never its
        // value.
        items.add(0);
        sections = RealmRepository.instance.getAllSections();
        for (int i = 0 ; i < sections.size() ; i++) {
            APICategorySection s = sections.get(i);
            items.addAll(s.getCategories());
            // Pad each section with placeholders up to a multiple of 4 items
            int c = s.getCategories().size() % 4;
            // Worked example: a section with 6 categories gives c = 2, so 2 placeholders follow
            // and the section takes 8 rows; with 8 categories c = 0 and none are added.
            if (c != 0) {
                for (int j = 0 ; j < 4 - c ; j++)
                    items.add(0);
            }
        }
    }

    @Override
    public void onBindViewHolder(FilterCategoryAdapter.ItemHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case 1:
                SearchFilterView view = (SearchFilterView) holder.itemView;
                if (items != null && position < items.size()) {
                    APICategory category = (APICategory) items.get(position);
                    view.setData(category);
                    // A category shows unchecked only when a list exists and lacks its id. For
                    // example, with ids [3], category 5 is unchecked and category 3 is checked;
                    // with a null list both are checked.
                    if (checkedIds != null && (checkedIds != null && !checkedIds.contains(category.getId())))
                        view.setChecked(false);
                    else
                        view.setChecked(true);
                }
                // Taps on a category reach the host Context only when it implements the view's
                // callback interface.
                if (context instanceof SearchFilterView.SearchFilterViewCallback)
                    view.setCallback((SearchFilterView.SearchFilterViewCallback) context);
                break;
            case 0:
                // The header's reset button and display-all switch report to the host Context.
                if (context instanceof SearchFilterHeaderView.SearchFilterHeaderCallback)
                    ((SearchFilterHeaderView) holder.itemView).setCallback((SearchFilterHeaderView.SearchFilterHeaderCallback) context);
                break;
            // Placeholder rows reuse the category layout but receive no data, so they stay as
            // inflated.
            case 2:
                break;
            default:
                throw new IllegalArgumentException("No data to view to viewholder for position : " + holder.getItemViewType());
        }
    }

    @Override
    public FilterCategoryAdapter.ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 2:
            case 1:
                return new FilterCategoryAdapter.ItemHolder(ViewInflater.inflateFromParent(parent, R.layout.item_filter_category));
            case 0:
                return new FilterCategoryAdapter.ItemHolder(ViewInflater.inflateFromParent(parent, R.layout.item_filter_header));
            default:
                throw new IllegalArgumentException("No holder to create for the view type : " + viewType);

        }
    }

    /**
     * Clears the previously held list before swapping in the new one, so that old list object ends
     * up empty wherever else it is referenced. It then rebinds every row to show the new
     * selection.
     */
    public void setCheckedIds(ArrayList<Integer> checkedIds) {
        if (this.checkedIds != null) this.checkedIds.clear();
        this.checkedIds = checkedIds;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is tested before the list, so the header wins even though it is also stored
        // as an Integer.
        if (position == 0) return 0;
        if (items != null && position < items.size()) {
            if (items.get(position) instanceof Integer) return 2;
            else return 1;
        } else {
            return super.getItemViewType(position);
        }
    }

    static class ItemHolder extends RecyclerView.ViewHolder {

        public ItemHolder(View view) {
            super(view);
        }

    }
}
