package welcome;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnevel.chateaudeversaille.activity.R;
import com.ixnevel.chateaudeversaille.activity.model.poi.APIPlace;
import com.ixnevel.chateaudeversaille.activity.model.route.APIRoute;

import app.adapters.RouteStationAdapter;
import io.reactivex.Observable;

/**
 * A title over a horizontal list of place cards (RouteStationAdapter): the home places
 * ("do not miss", {@link #reset()}) or the stations of a route ({@link #bind(APIRoute)}).
 * The layout has the ids title and recycler_view.
 */
public class DoNotMissViewHolder extends RecyclerView.ViewHolder {

    /**
     * The list and what is tapped in it: a card, or a card's favourite star.
     */
    public static class PlacesView {
        public final RecyclerView recyclerView;
        public Observable<APIPlace> placeSelectedRelay;
        public Observable<APIPlace> favoriteSelectedRelay;

        PlacesView(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        void setAdapter(RouteStationAdapter adapter) {
            recyclerView.setAdapter(adapter);
            placeSelectedRelay = adapter.itemSubject;
            favoriteSelectedRelay = adapter.favoriteSubject;
        }
    }

    private final TextView title;
    public PlacesView placesView;
    public RouteStationAdapter adapter;
    private boolean showsRoute;

    public DoNotMissViewHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.title);
        RecyclerView recyclerView = itemView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), RecyclerView.HORIZONTAL, false));
        placesView = new PlacesView(recyclerView);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    /**
     * Shows the home places. The list is built once; later calls redraw it (favourite stars).
     */
    public void reset() {
        if (adapter == null || showsRoute) {
            adapter = new RouteStationAdapter();
            placesView.setAdapter(adapter);
            showsRoute = false;
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the stations of the route.
     */
    public void bind(APIRoute route) {
        if (route == null) {
            return;
        }
        showsRoute = true;
        if (adapter == null) {
            adapter = new RouteStationAdapter(route);
            placesView.setAdapter(adapter);
        } else {
            adapter.setRoute(route);
        }
    }

    /**
     * Redraws the cards, for example after a favourite changed.
     */
    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
