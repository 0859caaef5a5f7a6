/*
 * Lists places as tappable rows, either the stations of a route or the home places. Every row uses
 * one PlaceViewHolder layout. Binding also passes the route when one is set, and taps on a row or
 * on its favorite button are forwarded as the place to public relays.
 */
package app.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.data.RealmRepository;
import com.jakewharton.rxrelay2.PublishRelay;
import app.imageloader.ViewInflater;
import welcome.PlaceViewHolder;

import com.ixnevel.chateaudeversaille.activity.R;
import com.ixnevel.chateaudeversaille.activity.model.poi.APIPlace;
import com.ixnevel.chateaudeversaille.activity.model.route.APIRoute;

import java.util.AbstractList;

public class RouteStationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

    public PublishRelay<APIPlace> itemSubject = PublishRelay.create();
    public PublishRelay<APIPlace> favoriteSubject = PublishRelay.create();

    private AbstractList<APIPlace> stations;
    private APIRoute route;

    /**
     * The route must not be null, because its station list is read straight away.
     */
    public RouteStationAdapter(APIRoute route) {
        this.route = route;
        stations = route.getStations();
    }

    /**
     * The route stays null here, so rows are bound without a route.
     */
    public RouteStationAdapter() {
        stations = RealmRepository.instance.getHomePlaces();
    }

    private void onFavoriteClick(int position, View view) {
        favoriteSubject.accept(stations.get(position));
    }

    /**
     * Replaces the rows with the new route's stations and rebinds the whole list; the route must
     * not be null.
     */
    public void setRoute(APIRoute route) {
        this.route = route;
        stations = route.getStations();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return stations != null ? stations.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PlaceViewHolder placeHolder = (PlaceViewHolder) holder;
        if (stations != null && position < stations.size()) {
            if (route == null)
                placeHolder.bind(stations.get(position));
            else
                placeHolder.bind(route, stations.get(position));
            // The listeners capture the bound position and look the place up in the station list
            // held at the moment of the tap.
            holder.itemView.setOnClickListener(view -> itemSubject.accept(stations.get(position)));
            placeHolder.favoriteButton.setOnClickListener(view -> onFavoriteClick(position, view));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PlaceViewHolder(ViewInflater.inflateFromParent(parent, R.layout.item_welcome_item_do_not_miss));
    }
}
