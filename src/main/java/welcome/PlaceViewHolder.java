/*
 * Binds one place to a card. The picture comes through ImageLoader and the number shows only when
 * positive. The star's image and its content description both follow one favourite check against
 * FavoritesStore, which is given the route, or null.
 */
package welcome;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixnevel.chateaudeversaille.activity.R;
import com.ixnevel.chateaudeversaille.activity.model.poi.APIPlace;
import com.ixnevel.chateaudeversaille.activity.model.route.APIRoute;

import app.imageloader.ImageLoader;
import app.storage.FavoritesStore;

/**
 * Place card of a horizontal places list (item_welcome_item_do_not_miss): picture, number, title
 * and a favourite star (favoriteButton) showing whether the place is a favourite, on the given
 * route or on any route.
 */
public class PlaceViewHolder extends RecyclerView.ViewHolder {

    private final ImageView thumbnail;
    private final TextView number;
    private final TextView title;
    public ImageView favoriteButton;

    public PlaceViewHolder(View itemView) {
        super(itemView);
        thumbnail = itemView.findViewById(R.id.thumbnail);
        number = itemView.findViewById(R.id.number);
        title = itemView.findViewById(R.id.title);
        favoriteButton = itemView.findViewById(R.id.favorite);
    }

    /**
     * The one-argument form binds with a null route; how a null route is judged is left to
     * FavoritesStore.isFavoriteOnRoute.
     */
    public void bind(APIPlace place) {
        bind(null, place);
    }

    public void bind(APIRoute route, APIPlace place) {
        ImageLoader.INSTANCE.loadImage(itemView.getContext(), thumbnail, place.getImageURLString());
        // A number of 0 or below counts as none, so the view is hidden rather than showing 0. The
        // else branch also hides it on a recycled card that had a number.
        if (place.getNumber() > 0) {
            number.setVisibility(View.VISIBLE);
            number.setText(String.valueOf(place.getNumber()));
        } else {
            number.setVisibility(View.GONE);
        }
        title.setText(place.getTitle());
        boolean favorite = FavoritesStore.INSTANCE.isFavoriteOnRoute(itemView.getContext(), route, place.getId());
        // One boolean drives both the icon and the spoken description, so a starred card is read
        // as remove and an unstarred one as add.
        favoriteButton.setImageResource(favorite ? R.drawable.ic_home_favorite_on : R.drawable.ic_home_favorite_off);
        favoriteButton.setContentDescription(itemView.getContext().getString(
                favorite ? R.string.favorite_remove_description : R.string.favorite_add_description));
    }
}
