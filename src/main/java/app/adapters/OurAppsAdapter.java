/*
 * Lists apps under a single header row, choosing the list that matches the device language when
 * the adapter is built. Position 0 is a header that binds nothing; positions 1 to n show apps at
 * index 0 to n-1 through OurAppItemView.setData. The language is read only once, so a later locale
 * change is not picked up by an existing adapter.
 */
package app.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixnevel.chateaudeversaille.activity.R;
import com.ixnevel.chateaudeversaille.activity.adapters.apps.OurAppItemView;
import com.ixnevel.chateaudeversaille.activity.model.apps.App;
import com.ixnevel.chateaudeversaille.activity.model.apps.OurApps;

import java.util.ArrayList;
import java.util.Locale;

import app.imageloader.ViewInflater;

public class OurAppsAdapter extends RecyclerView.Adapter<OurAppsAdapter.AppHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ENTRY = 1;

    private ArrayList<App> apps;
    private OurApps ourApps;

    public OurAppsAdapter(OurApps ourApps) {
        this.ourApps = ourApps;
        // Only the language code counts, so French in any region selects the fr list; every
        // language other than fr and es falls back to the English list.
        String language = Locale.getDefault().getLanguage();
        if(language.equals("fr")){
            apps = ourApps.getFr();
        } else {
            if(language.equals("es")){
                apps = ourApps.getEs();
            } else { // Default
                apps = ourApps.getEn();
            }
        }

    }

    @Override
    public void onBindViewHolder(AppHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case TYPE_HEADER: {
                // The header layout is static, so nothing is bound.
                break;
            }
            case TYPE_ENTRY:{
                OurAppItemView appItem = (OurAppItemView) holder.itemView;
                // Subtracts one for the header: adapter position 1 shows apps index 0.
                appItem.setData(apps.get(position - 1));
                break;
            }
            default: {
                throw new IllegalArgumentException("No data to view to viewholder for position : " + holder.getItemViewType());
            }
        }
    }

    @Override
    public AppHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_HEADER: {
                return new AppHolder(ViewInflater.inflateFromParent(parent, R.layout.item_ourapps_header));
            }
            case TYPE_ENTRY: {
                return new AppHolder(ViewInflater.inflateFromParent(parent, R.layout.item_ourapps_entry));
            }
            default: {
                throw new IllegalArgumentException("No holder to create for the view type : " + viewType);
            }
        }
    }

    @Override
    public int getItemCount() {
        // If the chosen language list is null, only the header is shown.
        if (apps != null) {
            return apps.size() + 1;
        }
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        }
        return TYPE_ENTRY;
    }

    static class AppHolder extends RecyclerView.ViewHolder {

        public AppHolder(View itemView) {
            super(itemView);
        }
    }
}
