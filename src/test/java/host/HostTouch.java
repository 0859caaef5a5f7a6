package host;

import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import com.mapbox.geojson.Point;
import com.mapbox.maps.MapView;
import com.mapbox.maps.plugin.annotation.AnnotationManager;
import com.mapbox.maps.plugin.annotation.AnnotationPluginKt;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotation;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationManager;
import com.mapbox.maps.plugin.gestures.GesturesPluginKt;
import java.util.ArrayList;
import java.util.List;

/**
 * Touches a user makes that a tap can't: a swipe across a list row, a tap on a map's marker or on
 * the map itself (the map stand-in draws nothing, so the marker is named by its place in the
 * order the app added it).
 */
public final class HostTouch {
    private HostTouch() {
    }

    /** Swipes the list row that shows the target (id name or text) across to the right. */
    public static void swipe(AppHost host, String target) {
        View v = host.find(target);
        if (v == null) {
            throw new IllegalArgumentException("nothing to swipe: " + target);
        }
        View row = v;
        while (row.getParent() instanceof View && !(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        if (!(row.getParent() instanceof RecyclerView)) {
            throw new IllegalArgumentException("not in a list: " + target);
        }
        RecyclerView list = (RecyclerView) row.getParent();
        float y = row.getTop() + row.getHeight() / 2f;
        float x = row.getLeft() + row.getWidth() / 10f;
        float end = row.getLeft() + row.getWidth() * 0.9f;
        HostSlide.drag(list, x, end, y);
        host.settle();
    }

    /** Taps the map's n-th marker (0 = the first added) on the screen's map (id "map"). */
    public static void tapMarker(AppHost host, int n) {
        List<PointAnnotation> markers = new ArrayList<>();
        List<PointAnnotationManager> owners = new ArrayList<>();
        for (AnnotationManager<?> m : AnnotationPluginKt.getAnnotations(map(host)).getAnnotationManagers()) {
            if (m instanceof PointAnnotationManager) {
                for (PointAnnotation a : ((PointAnnotationManager) m).getAnnotations()) {
                    markers.add(a);
                    owners.add((PointAnnotationManager) m);
                }
            }
        }
        if (n >= markers.size()) {
            throw new IllegalArgumentException("the map has " + markers.size() + " markers");
        }
        owners.get(n).performClick(markers.get(n));
        host.settle();
    }

    /** Taps the map away from any marker. */
    public static void tapMap(AppHost host, double longitude, double latitude) {
        GesturesPluginKt.getGestures(map(host)).performMapClick(Point.fromLngLat(longitude, latitude));
        host.settle();
    }

    /** The markers on the screen's map, in the order the app added them. */
    public static List<PointAnnotation> markers(AppHost host) {
        List<PointAnnotation> markers = new ArrayList<>();
        for (AnnotationManager<?> m : AnnotationPluginKt.getAnnotations(map(host)).getAnnotationManagers()) {
            if (m instanceof PointAnnotationManager) {
                markers.addAll(((PointAnnotationManager) m).getAnnotations());
            }
        }
        return markers;
    }

    private static MapView map(AppHost host) {
        View v = host.find("map");
        if (!(v instanceof MapView)) {
            v = first(host.current().getWindow().getDecorView());
        }
        if (v == null) {
            throw new IllegalArgumentException("no map on screen");
        }
        return (MapView) v;
    }

    private static View first(View v) {
        if (v instanceof MapView && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = first(((ViewGroup) v).getChildAt(i));
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }
}
