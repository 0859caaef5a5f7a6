package loaders;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ixnevel.chateaudeversaille.activity.model.apischedule.InfoSchedule;
import com.ixnevel.chateaudeversaille.activity.model.poi.APIPlace;
import com.ixnevel.chateaudeversaille.activity.model.route.APIRoute;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import app.data.RealmRepository;
import app.imageloader.ScheduleHelper;
import app.offline.ScheduleCache;
import app.storage.FavoritesStore;
import io.reactivex.Observable;
import tuples.Pair2;

/**
 * Data read on the device: the offline schedules and the favourite stations per route.
 */
public final class DataLoader {

    private DataLoader() {
    }

    /**
     * Same as {@link ScheduleCache#load}: the schedules cached today, else the built-in timetable
     * starting at calendar (today when null).
     */
    public static Observable<ArrayList<InfoSchedule>> loadSchedules(Calendar calendar, Context context) {
        return Observable.wrap(ScheduleCache.load(calendar, context));
    }

    /**
     * Each route that has favourites, with its favourite stations. Routes no longer in the
     * content are skipped. Realm objects are read on the subscribing thread.
     */
    public static Observable<ArrayList<Pair2<APIRoute, AbstractList<APIPlace>>>> loadFavoriteRoutes(Activity activity) {
        final Context context = activity.getApplicationContext();
        return Observable.fromCallable(() -> {
            ArrayList<Pair2<APIRoute, AbstractList<APIPlace>>> result = new ArrayList<>();
            SharedPreferences prefs = context.getSharedPreferences(
                    FavoritesStore.INSTANCE.getPrefName(), Context.MODE_PRIVATE);
            for (Map.Entry<String, String> entry : FavoritesStore.INSTANCE.getAllFavorites(context).entrySet()) {
                if (!TextUtils.isDigitsOnly(entry.getKey()) || TextUtils.isEmpty(entry.getKey())) {
                    continue;
                }
                APIRoute route = RealmRepository.INSTANCE.findRouteById(Integer.parseInt(entry.getKey()));
                if (route == null) {
                    continue;
                }
                ArrayList<String> ids = FavoritesStore.INSTANCE.loadRouteFavorites(prefs, entry.getKey());
                if (ids.isEmpty()) {
                    continue;
                }
                AbstractList<APIPlace> places = RealmRepository.INSTANCE.findPlacesByIds(ids);
                if (places != null && !places.isEmpty()) {
                    result.add(new Pair2<>(route, places));
                }
            }
            return result;
        });
    }
}
